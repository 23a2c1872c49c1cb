/*
 * Chooses one of four preloaded signal images by comparing a mould index with the two limits of an
 * exposition class.
 */
package de.syvalio.post.data;

import de.syvalio.post.gui.ImageLoader;

import java.awt.Image;

public class SignalLight {

	private static final int MIN_SIGNAL_LENGTH = 8735;

	private static final Image SIGNAL_NONE = ImageLoader.loadScaledImage("res/sig_n.png", -1, -1);
	private static final Image SIGNAL_GREEN = ImageLoader.loadScaledImage("res/sig_g.png", -1, -1);
	private static final Image SIGNAL_ORANGE = ImageLoader.loadScaledImage("res/sig_y.png", -1, -1);
	private static final Image SIGNAL_RED = ImageLoader.loadScaledImage("res/sig_r.png", -1, -1);

	public Image none() {
		return SIGNAL_NONE;
	}

	public Image getImage(double timeSteps, double mouldIndex, ExpositionClass signalModel) {
		Image img;
		// Below 8735 time steps no signal is shown. Otherwise an index below l1 is green, from l2
		// upward red, and in between orange, e.g. limits 1 and 2 with index 1.5 give orange.
		if(timeSteps >= MIN_SIGNAL_LENGTH) {
			if(mouldIndex < signalModel.l1()) {
				img = SIGNAL_GREEN;
			} else if(mouldIndex >= signalModel.l2()) {
				img = SIGNAL_RED;
			} else {
				img = SIGNAL_ORANGE;
			}
		} else {
			img = SIGNAL_NONE;
		}
		return img;
	}

}
