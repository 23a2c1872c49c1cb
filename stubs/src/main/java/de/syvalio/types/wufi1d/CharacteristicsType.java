// Stand-in for the simulation program's project format (no registry serves it): project characteristics.
package de.syvalio.types.wufi1d;

import java.util.Arrays;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javax.xml.bind.annotation.*;

/** Project description; JAXB maps the String getter/setter pairs, not the JavaFX properties. */
@XmlAccessorType(XmlAccessType.PROPERTY)
// propOrder uses JAXB property names (getEMail -> "EMail"); its element is named "eMail"
@XmlType(propOrder = {"projectName", "projectNumber", "customer", "contactPerson", "areaCode", "street", "phone",
    "fax", "EMail", "editor", "dateOfProject", "remarks"})
public class CharacteristicsType {
    private final StringProperty projectName = new SimpleStringProperty();
    private final StringProperty projectNumber = new SimpleStringProperty();
    private final StringProperty customer = new SimpleStringProperty();
    private final StringProperty contactPerson = new SimpleStringProperty();
    private final StringProperty areaCode = new SimpleStringProperty();
    private final StringProperty street = new SimpleStringProperty();
    private final StringProperty phone = new SimpleStringProperty();
    private final StringProperty fax = new SimpleStringProperty();
    private final StringProperty eMail = new SimpleStringProperty();
    private final StringProperty editor = new SimpleStringProperty();
    private final StringProperty dateOfProject = new SimpleStringProperty();
    private final StringProperty remarks = new SimpleStringProperty();

    public CharacteristicsType() {
    }

    /** Copies the twelve values of {@code other}. */
    public CharacteristicsType(CharacteristicsType other) {
        StringProperty[] mine = all();
        StringProperty[] theirs = other.all();
        for (int i = 0; i < mine.length; i++) {
            mine[i].set(theirs[i].get());
        }
    }

    public StringProperty projectNameProperty() { return projectName; }
    public String getProjectName() { return projectName.get(); }
    public void setProjectName(String value) { projectName.set(value); }

    public StringProperty projectNumberProperty() { return projectNumber; }
    public String getProjectNumber() { return projectNumber.get(); }
    public void setProjectNumber(String value) { projectNumber.set(value); }

    public StringProperty customerProperty() { return customer; }
    public String getCustomer() { return customer.get(); }
    public void setCustomer(String value) { customer.set(value); }

    public StringProperty contactPersonProperty() { return contactPerson; }
    public String getContactPerson() { return contactPerson.get(); }
    public void setContactPerson(String value) { contactPerson.set(value); }

    public StringProperty areaCodeProperty() { return areaCode; }
    public String getAreaCode() { return areaCode.get(); }
    public void setAreaCode(String value) { areaCode.set(value); }

    public StringProperty streetProperty() { return street; }
    public String getStreet() { return street.get(); }
    public void setStreet(String value) { street.set(value); }

    public StringProperty phoneProperty() { return phone; }
    public String getPhone() { return phone.get(); }
    public void setPhone(String value) { phone.set(value); }

    public StringProperty faxProperty() { return fax; }
    public String getFax() { return fax.get(); }
    public void setFax(String value) { fax.set(value); }

    public StringProperty eMailProperty() { return eMail; }

    @XmlElement(name = "eMail")
    public String getEMail() { return eMail.get(); }
    public void setEMail(String value) { eMail.set(value); }

    public StringProperty editorProperty() { return editor; }
    public String getEditor() { return editor.get(); }
    public void setEditor(String value) { editor.set(value); }

    public StringProperty dateOfProjectProperty() { return dateOfProject; }
    public String getDateOfProject() { return dateOfProject.get(); }
    public void setDateOfProject(String value) { dateOfProject.set(value); }

    public StringProperty remarksProperty() { return remarks; }
    public String getRemarks() { return remarks.get(); }
    public void setRemarks(String value) { remarks.set(value); }

    private StringProperty[] all() {
        return new StringProperty[] {projectName, projectNumber, customer, contactPerson, areaCode,
            street, phone, fax, eMail, editor, dateOfProject, remarks};
    }

    private Object[] values() {
        return Arrays.stream(all()).map(StringProperty::get).toArray();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CharacteristicsType other && Arrays.equals(values(), other.values());
    }

    @Override
    public int hashCode() { return Arrays.hashCode(values()); }
}
