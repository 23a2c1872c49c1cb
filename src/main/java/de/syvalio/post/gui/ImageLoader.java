/*
 * Loads images from classpath resources through Class.getResource and keeps one shared list of
 * application icons. loadIcon searches defaultClass first, when it is set, and then ImageLoader
 * itself, so relative names resolve against that class's package. The getIcons overloads fill the
 * shared iconList only while it is empty, under the class lock; whichever runs first decides its
 * content, and later calls of either overload return that same list object.
 */
package de.syvalio.post.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageLoader {

    private static final String resIconPath = "res/";
    /**
     * These are base names only: getIcons appends ".png" and skips any that are not found.
     */
    private static final String[] resIcons = { "icon_16", "icon_24", "icon_32", "icon_48", "icon_64", "icon_96", "icon_128", "icon_256", "icon_512", "icon_16_8", "icon_24_8", "icon_32_8", "icon_48_8", "icon_64_8", "icon_16_4", "icon_32_4" };

    private static final List<Image> iconList = new ArrayList<>(resIcons.length);

    private static final Pattern PACKAGE_TO_PATH_PATTERN = Pattern.compile(".", Pattern.LITERAL);

    protected static Class defaultClass = null;

    public static ImageIcon loadIcon(String name) {
        ImageIcon image = null;
        if (defaultClass != null)
            image = getImage(defaultClass, name);
        if (image == null)
            image = getImage(ImageLoader.class, name);
        return image;
    }

    private static ImageIcon getImage(Class clazz, String name) {
        URL imgURL = clazz.getResource(name);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    public static Image loadScaledImage(String name, int width, int height) {
        return loadScaledImage(ImageLoader.class, name, width, height);
    }

    public static Image loadScaledImage(Class clazz, String name, int width, int height) {
        URL imgURL = clazz.getResource(name);
        if (imgURL != null) {
            try {
                // open original image
                BufferedImage bsrc = ImageIO.read(imgURL);
                // A non-positive width or height keeps the aspect ratio from the other side: a 200
                // by 100 source with width 50 and height 0 gives sx = sy = 0.25 and a 50 by 25
                // image. If both are non-positive, the source is returned unscaled.
                if (width > 0 || height > 0) {
                    // calculate the scaling factor
                    double sx = (double) width / bsrc.getWidth();
                    double sy = (double) height / bsrc.getHeight();
                    if (width <= 0)
                        sx = sy;
                    if (height <= 0)
                        sy = sx;

                    // TYPE_INT_RGB has no alpha channel, so transparent source pixels do not stay
                    // transparent in the scaled copy.
                    BufferedImage bdest = new BufferedImage((int) (sx * bsrc.getWidth()), (int) (sy * bsrc.getHeight()), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = bdest.createGraphics();

                    AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
                    g.drawRenderedImage(bsrc, at);
                    g.dispose();
                    return bdest;
                } else {
                    // no scaling
                    return bsrc;
                }
            } catch (IOException e) {
                // A missing resource and a read failure both yield null rather than an exception.
                return null;
            }
        } else {
            return null;
        }
    }

    public static synchronized List<Image> getIcons() {
        if (iconList.isEmpty()) {
            // "res/" is relative, so it resolves under the package of defaultClass or of
            // ImageLoader.
            iconList.addAll(getIcons(resIconPath, resIcons));
        }
        return iconList;
    }

    public static synchronized List<Image> getIcons(Package resourcePackage) {
        if (iconList.isEmpty()) {
            // LITERAL makes "." match only a dot, giving an absolute path such as
            // "/de/syvalio/post/gui/".
            String resPath = "/" + PACKAGE_TO_PATH_PATTERN.matcher(resourcePackage.getName()).replaceAll("/") + "/";
            iconList.addAll(getIcons(resPath, resIcons));
        }
        return iconList;
    }

    protected static synchronized List<Image> getIcons(String iconPath, final String... resIcons) {
        // This local list shadows the shared field, and the callers copy it into iconList.
        List<Image> iconList = new ArrayList<>(resIcons.length);
        for (String path : resIcons) {
            ImageIcon icon = loadIcon(iconPath + path + ".png");
            if (icon != null)
                iconList.add(icon.getImage());
        }
        return iconList;
    }

}
