package de.syvalio.post.gui;

import org.slf4j.LoggerFactory;

/**
 * Loading this class forces the listed JFreeChart and Swing classes to be loaded and initialized
 * up front, so their static setup runs here instead of during the first chart or HTML rendering.
 */
public class PreloadClasses {
   
   static {
      // One try covers all lookups: the first missing class stops loading of every class after it.
      // The error is only logged, never rethrown, so initialization of this class still succeeds.
      try {
         // c only receives the results; Class.forName(String) initializes each class, which is the
         // wanted effect.
         @SuppressWarnings("unused")
         Class c;
         c = Class.forName("org.jfree.chart.block.RectangleConstraint");
         c = Class.forName("org.jfree.chart.block.LengthConstraintType");
         c = Class.forName("org.jfree.chart.block.EntityBlockParams");
         c = Class.forName("org.jfree.chart.block.BlockParams");
         c = Class.forName("org.jfree.chart.block.BorderArrangement");
         c = Class.forName("org.jfree.chart.block.LabelBlock");
         c = Class.forName("org.jfree.chart.block.CenterArrangement");
         c = Class.forName("org.jfree.chart.block.EntityBlockResult");
         c = Class.forName("org.jfree.chart.block.BlockResult");
         c = Class.forName("org.jfree.chart.plot.CrosshairState");
         c = Class.forName("org.jfree.text.G2TextMeasurer");
         c = Class.forName("org.jfree.text.TextUtilities");
         c = Class.forName("org.jfree.text.TextBlock");
         c = Class.forName("org.jfree.text.TextLine");
         c = Class.forName("org.jfree.text.TextFragment");
         c = Class.forName("org.jfree.text.TextBlockAnchor");
         c = Class.forName("org.jfree.util.Log");
         c = Class.forName("org.jfree.util.LogTarget");
         c = Class.forName("org.jfree.util.LogContext");
         c = Class.forName("org.jfree.util.ObjectUtilities");
         c = Class.forName("org.jfree.util.ShapeUtilities");
         c = Class.forName("org.jfree.base.modules.PackageManager");
         c = Class.forName("org.jfree.base.modules.ModuleInfo");
         c = Class.forName("org.jfree.ui.Size2D");
         c = Class.forName("org.jfree.ui.Layer");
         c = Class.forName("org.jfree.ui.StandardGradientPaintTransformer");
         c = Class.forName("org.jfree.ui.GradientPaintTransformType");
         c = Class.forName("org.jfree.chart.axis.AxisSpace");
         c = Class.forName("org.jfree.chart.axis.AxisState");
         c = Class.forName("org.jfree.chart.axis.Tick");
         c = Class.forName("org.jfree.chart.axis.ValueTick");
         c = Class.forName("org.jfree.chart.axis.NumberTick");
         c = Class.forName("org.jfree.chart.axis.TickType");
         c = Class.forName("org.jfree.chart.axis.AxisCollection");
         c = Class.forName("org.jfree.chart.renderer.RendererUtilities");
         c = Class.forName("org.jfree.chart.LegendItemCollection");
         c = Class.forName("org.jfree.chart.LegendItem");
         c = Class.forName("org.jfree.chart.title.LegendGraphic");
         c = Class.forName("org.jfree.chart.title.LegendItemBlockContainer");
         c = Class.forName("org.jfree.chart.entity.LegendItemEntity");
         c = Class.forName("org.jfree.data.DomainOrder");
         c = Class.forName("javax.swing.text.html.BRView");
      } catch (ClassNotFoundException e) {
         LoggerFactory.getLogger(PreloadClasses.class).error(e.getMessage(), e);
      }
   }
   
}
