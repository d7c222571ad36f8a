package com.ibm.esa.monitor;

/**
 * Service name of a managed system; its service properties (system.id, system.eligible,
 * system.*) describe it.
 */
public interface IMonitoredSystem {
}
