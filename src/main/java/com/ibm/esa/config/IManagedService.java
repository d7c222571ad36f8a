package com.ibm.esa.config;

import org.osgi.service.cm.ManagedService;

/**
 * A service configured through Configuration Admin.
 */
public interface IManagedService extends ManagedService {
}
