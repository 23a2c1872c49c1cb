/*
 * A form panel for project data: a GridBagLayout grid of translated labels, text fields, two
 * scrolling text areas and a date spinner, all built in the constructor. setData then connects it
 * to a CharacteristicsType. The text components are bound both ways through BindingUtil, while the
 * date travels as a string through getDate and setDate, which convert with DATE_FORMAT.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.gui.BindingUtil;
import de.syvalio.post.Config;
import de.syvalio.post.util.Formats;
import de.syvalio.types.wufi1d.CharacteristicsType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ProjectDialog extends JPanel {
   private static final long serialVersionUID = 8771785716047414366L;
   
   private SpinnerDateModel dateModel;
   private final JTextField  tfProjectName;
   private final JTextField  tfProjectNumber;
   private final JTextField  tfCustomer;
   private final JTextField  tfEMail;
   private final JTextField  tfStreet;
   private final JTextField  tfAreaCode;
   private final JTextField  tfPhone;
   private final JTextField  tfFax;
   private final JTextArea   tfEditor;
   private final JTextArea   tfRemarks;
   private final JTextField  tfContactPerson;
   private final JSpinner    dateSpinner;
   
   /**
    * This format is shared for formatting and parsing. Its fixed GMT+1 zone makes the string
    * independent of the machine's zone, so local 12:00:00 in a UTC+2 zone is written as 11:00:00.
    */
   private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   static {
      DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+1"));
   }
   
   public String getDate() {
      return DATE_FORMAT.format(dateModel.getDate());
   }
   
   public void setDate(final String value) {
      // Null leaves the spinner unchanged, and a string that does not parse puts the current time
      // into it.
      if (value != null) {
         Date date;
         try {
            date = DATE_FORMAT.parse(value);
            // A parsed time more than Integer.MIN_VALUE milliseconds (about 24.9 days) before the
            // epoch is parsed again with the Formats date format. A ParseException from either
            // parse ends in the catch below.
            if (date.getTime() < Integer.MIN_VALUE)
               // try old date format for conversion
               date = Formats.getDateFormat().parse(value);
         } catch (ParseException e) {
            date = new Date();
         }
         dateModel.setValue(date);
      }
   }
   
   public ProjectDialog() throws HeadlessException {
      super(new GridBagLayout());
      Border b = new EmptyBorder(0, 0, 0, 0);
      // One constraints object is reused for every cell. GridBagLayout copies it, insets included,
      // on each add, so later changes to c affect only components added afterwards.
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0;
      c.weighty = 0;
      c.ipadx = 8;
      c.ipady = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(4, 0, 4, 0);
      
      setBorder(b);
      c.gridwidth = 1;
      JLabel l1 = new JLabel(Translator.translate("project.name"));
      // A bold variant at the label's own size, shared by the project name and client labels.
      final Font boldFont = new Font(Config.isFontEnabled() ? Config.getDefaultFontName() : "Default", Font.BOLD, l1.getFont().getSize());
      l1.setFont(boldFont);
      c.gridx = 0;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l1, c);
      tfProjectName = new JTextField(1);
      c.gridx = 1;
      c.weightx = 0.5;
      c.gridwidth = 3;
      add(tfProjectName, c);
      
      JLabel l2 = new JLabel(Translator.translate("project.number"));
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l2, c);
      tfProjectNumber = new JTextField();
      c.gridx = 1;
      c.weightx = 0.5;
      c.insets.left = 0;
      c.insets.right = 0;
      add(tfProjectNumber, c);
      
      JLabel l12 = new JLabel(Translator.translate("date"));
      l12.setHorizontalAlignment(SwingConstants.RIGHT);
      c.gridx = 2;
      c.weightx = 0;
      c.gridwidth = 1;
      // Right-aligned side labels in column 2 get 12 px before and 8 px after, and the value field
      // in column 3 resets both to 0.
      c.insets.left = 12;
      c.insets.right = 8;
      add(l12, c);
      
      Calendar calendar = Calendar.getInstance();
      Date initDate = calendar.getTime();
      // The spinner accepts dates from 100 years before to 100 years after construction, reached
      // by going back 100 years from now and then forward 200. Calendar.YEAR is the field its
      // arrows step.
      calendar.add(Calendar.YEAR, -100);
      Date earliestDate = calendar.getTime();
      calendar.add(Calendar.YEAR, 200);
      Date latestDate = calendar.getTime();
      dateModel = new SpinnerDateModel(initDate, earliestDate, latestDate, Calendar.YEAR);
      dateSpinner = new JSpinner(dateModel);
      dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, Formats.getDateFormatPattern()));
      // Copies the text field's preferred size so the spinner lines up with the fields of the
      // other rows.
      dateSpinner.setPreferredSize(tfProjectNumber.getPreferredSize());
      
      c.gridx = 3;
      c.weightx = 0.5;
      c.gridwidth = 1;
      c.insets.left = 0;
      c.insets.right = 0;
      add(dateSpinner, c);
      
      // Tripling the top inset from 4 to 12 px sets the client block apart; the next row sets it
      // back to the bottom inset of 4.
      c.insets.top *= 3;
      JLabel l3 = new JLabel(Translator.translate("client"));
      l3.setFont(boldFont);
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l3, c);
      tfCustomer = new JTextField();
      c.gridx = 1;
      c.weightx = 1;
      c.gridwidth = 3;
      add(tfCustomer, c);
      
      c.insets.top = c.insets.bottom;
      JLabel l4 = new JLabel(Translator.translate("contact"));
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l4, c);
      tfContactPerson = new JTextField();
      c.gridx = 1;
      c.weightx = 1;
      c.gridwidth = 3;
      add(tfContactPerson, c);
      
      JLabel l5 = new JLabel(Translator.translate("street"));
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l5, c);
      tfStreet = new JTextField();
      c.gridx = 1;
      c.weightx = 0.5;
      add(tfStreet, c);
      
      JLabel l6 = new JLabel(Translator.translate("cityzip"));
      l6.setHorizontalAlignment(SwingConstants.RIGHT);
      c.gridx = 2;
      c.weightx = 0;
      c.insets.left = 12;
      c.insets.right = 8;
      add(l6, c);
      tfAreaCode = new JTextField();
      c.insets.left = 0;
      c.insets.right = 0;
      c.gridx = 3;
      c.weightx = 0.5;
      add(tfAreaCode, c);
      
      JLabel l7 = new JLabel(Translator.translate("phone"));
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l7, c);
      tfPhone = new JTextField();
      c.gridx = 1;
      c.weightx = 0.5;
      add(tfPhone, c);
      
      JLabel l8 = new JLabel(Translator.translate("fax"));
      l8.setHorizontalAlignment(SwingConstants.RIGHT);
      c.gridx = 2;
      c.weightx = 0;
      c.insets.left = 12;
      c.insets.right = 8;
      add(l8, c);
      tfFax = new JTextField();
      c.insets.left = 0;
      c.insets.right = 0;
      c.gridx = 3;
      c.weightx = 0.5;
      add(tfFax, c);
      
      JLabel l9 = new JLabel(Translator.translate("email"));
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l9, c);
      tfEMail = new JTextField();
      c.gridx = 1;
      c.weightx = 1;
      c.gridwidth = 3;
      add(tfEMail, c);
      
      // This 12 px top inset stays for the rows below. From here on, fill is BOTH, so the labels
      // and scroll panes also stretch vertically.
      c.insets.top *= 3;
      JLabel l10 = new JLabel(Translator.translate("responsible"));
      l10.setVerticalAlignment(SwingConstants.TOP);
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.BOTH;
      add(l10, c);
      tfEditor = new JTextArea(4, 0);
      JScrollPane sp10 = new JScrollPane(tfEditor);
      // The maximum size is the text area's minimum size plus 2 px of height, and both scroll
      // panes share this one Dimension object.
      Dimension max = tfEditor.getMinimumSize();
      max.height += 2;
      sp10.setMaximumSize(max);
      c.gridx = 1;
      c.weightx = 1;
      c.gridwidth = 3;
      add(sp10, c);
      
      JLabel l11 = new JLabel(Translator.translate("observations"));
      l11.setVerticalAlignment(SwingConstants.TOP);
      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      c.gridwidth = 1;
      add(l11, c);
      tfRemarks = new JTextArea(4, 0);
      JScrollPane sp11 = new JScrollPane(tfRemarks);
      sp11.setMaximumSize(max);
      c.gridx = 1;
      c.weightx = 1;
      c.gridwidth = 3;
      add(sp11, c);
      
      // An empty component in the last row takes all extra height through weighty 1, because every
      // row above has weighty 0. This keeps the form packed at the top.
      JComponent spacer = new JComponent() {
      };
      c.gridy++;
      c.gridx = 0;
      c.weighty = 1;
      c.fill = GridBagConstraints.BOTH;
      add(spacer, c);
   }
   
   /**
    * The date is set before the change listener is attached, so loading the initial value does not
    * write it straight back into the property.
    */
   public void setData(final CharacteristicsType data) {
      BindingUtil.bindBidirectional(tfProjectName, data.projectNameProperty());
      BindingUtil.bindBidirectional(tfProjectNumber, data.projectNumberProperty());
      BindingUtil.bindBidirectional(tfCustomer, data.customerProperty());
      BindingUtil.bindBidirectional(tfContactPerson, data.contactPersonProperty());
      BindingUtil.bindBidirectional(tfStreet, data.streetProperty());
      BindingUtil.bindBidirectional(tfAreaCode, data.areaCodeProperty());
      BindingUtil.bindBidirectional(tfPhone, data.phoneProperty());
      BindingUtil.bindBidirectional(tfFax, data.faxProperty());
      BindingUtil.bindBidirectional(tfEMail, data.eMailProperty());
      BindingUtil.bindBidirectional(tfEditor, data.editorProperty());
      BindingUtil.bindBidirectional(tfRemarks, data.remarksProperty());
      setDate(data.getDateOfProject());
      // Each spinner change writes the full seconds-precision GMT+1 string, not the editor's
      // display pattern.
      dateSpinner.addChangeListener(e -> data.dateOfProjectProperty().set(getDate()));
      // setDate ignores a null new value, so clearing the property leaves the spinner's date as it
      // was.
      data.dateOfProjectProperty().addListener((obs, oldValue, newValue) -> setDate(newValue));
   }
}
