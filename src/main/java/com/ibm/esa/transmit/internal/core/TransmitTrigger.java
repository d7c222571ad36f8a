package com.ibm.esa.transmit.internal.core;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;

/**
 * Trigger of the transmit workflow: fires for every case that carries content.
 */
public class TransmitTrigger implements ITrigger
{
    public boolean trigger(ICaseContext context)
    {
        return context.getProperties().get(ICaseContext.CONTENT) != null;
    }
}
