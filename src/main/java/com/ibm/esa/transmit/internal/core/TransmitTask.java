package com.ibm.esa.transmit.internal.core;

import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

/**
 * Task of the transmit workflow: puts the case's content on the transmit queue, where the
 * processors take it.
 */
public class TransmitTask implements ITask
{
    public boolean apply(ICaseContext context)
    {
        TransmitManager.getInstance().getQueueMgr().getProcessorManager().getQueue()
            .enqueue(context.getProperties().get(ICaseContext.CONTENT));
        return true;
    }
}
