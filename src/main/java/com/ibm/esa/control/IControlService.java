package com.ibm.esa.control;

/**
 * Says whether data may be sent to the service provider.
 */
public interface IControlService {

    boolean isTransmissionEnabled();
}
