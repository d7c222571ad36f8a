package com.ibm.esa.enable;

/**
 * Service name of a registered user; its ibm.id service property holds the IBM ID.
 */
public interface IRegisteredUser {
}
