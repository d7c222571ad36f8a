package com.ibm.esa.transmit.internal.core;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.utils.FlightController;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

import java.util.Dictionary;

/**
 * Provides a simple decorator for tasks within a workflow. This 
 * task will provide a single point of tracing, and run time
 * data detection for diagnostic purposes.
 *
 */
public class FlightControllerDecorator implements ITask
{
//= Fields 
    public static final String copyright = 
        "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    /**
     * Every call is handed on to this wrapped task; the decorator only adds a trace record first.
     */
    private ITask task;
    private String taskId;

//= Methods 

    /**
     * Constructor
     * @param task workflow task 
     * @param taskId workflow task id
     */
    public FlightControllerDecorator(ITask task, String taskId) 
    {
        this.task = task;
        this.taskId = taskId;
    }

    /* (non-Javadoc)
     * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
     */
    public boolean apply(ICaseContext context) 
    {
        // Add all keys we are interested in here
        Dictionary props = context.getProperties();
        // The property values are cast as read, so a value of another type throws
        // ClassCastException before anything is recorded or run.
        String id = (String) props.get("id");

        Enum action = (Enum) props.get("action");
        Object content = props.get("content");

        IResource system = (IResource) props.get("system");
        
        Object report = props.get("report");
        
        // With no system the trace shows an empty name rather than "null".
        String systemName = "";
        if(system != null)
            {
                systemName = system.getName();
            }

        // Recorded before delegating, so the trace exists even if the wrapped task throws.
        FlightController.record(id, "Action: " + action + " System: " + 
            systemName + " Content: " + content  + " Report: " + report);

        // The wrapped task's result is returned unchanged.
        return task.apply(context);
    }
}
