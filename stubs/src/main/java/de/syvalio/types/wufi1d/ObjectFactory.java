// Stand-in for the simulation program's project format (no registry serves it): factory registry.
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    public CaseType createCaseType() { return new CaseType(); }
    public ControlParamsType createControlParamsType() { return new ControlParamsType(); }
    public TimeProfilesType createTimeProfilesType() { return new TimeProfilesType(); }
    public TimeProfileType createTimeProfileType() { return new TimeProfileType(); }
    public CharacteristicsType createCharacteristicsType() { return new CharacteristicsType(); }
    public CasesType<CaseType> createCasesType() { return new CasesType<>(); }
    public DataType createDataType() { return new DataType(); }
    public ComponentType createComponentType() { return new ComponentType(); }
}
