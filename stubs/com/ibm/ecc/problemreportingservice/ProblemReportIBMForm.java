/*
 * Stand-in for the service-provider client library: a form of failing-device details attached
 * to a problem report. Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

import com.ibm.ecc.common.ProviderStore;

import java.util.Properties;

public class ProblemReportIBMForm {

    private String failingDeviceType;
    private String failingDeviceModel;
    private String failingDeviceSerial;
    private String failingResource;
    private String errorCode;
    private String symptomString;
    private String localProblemID;
    private String opSystem;
    private String opSysRel;

    public void setFailingDeviceType(String s) {
        failingDeviceType = s;
    }

    public void setFailingDeviceModel(String s) {
        failingDeviceModel = s;
    }

    public void setFailingDeviceSerial(String s) {
        failingDeviceSerial = s;
    }

    public void setFailingResource(String s) {
        failingResource = s;
    }

    public void setErrorCode(String s) {
        errorCode = s;
    }

    public void setSymptomString(String s) {
        symptomString = s;
    }

    public void setLocalProblemID(String s) {
        localProblemID = s;
    }

    public void setOpSystem(String s) {
        opSystem = s;
    }

    public void setOpSysRel(String s) {
        opSysRel = s;
    }

    Properties toProperties() {
        Properties p = new Properties();
        ProviderStore.put(p, "failingDeviceType", failingDeviceType);
        ProviderStore.put(p, "failingDeviceModel", failingDeviceModel);
        ProviderStore.put(p, "failingDeviceSerial", failingDeviceSerial);
        ProviderStore.put(p, "failingResource", failingResource);
        ProviderStore.put(p, "errorCode", errorCode);
        ProviderStore.put(p, "symptomString", symptomString);
        ProviderStore.put(p, "localProblemID", localProblemID);
        ProviderStore.put(p, "opSystem", opSystem);
        ProviderStore.put(p, "opSysRel", opSysRel);
        return p;
    }
}
