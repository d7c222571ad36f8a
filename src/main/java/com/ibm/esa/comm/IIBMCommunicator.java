/*
 * Declares the submission service that other components hand their data to: symptoms, extended
 * error data, inventory, heartbeats, problem closes and close requests, problem notes, licence
 * requests and access-control properties. Each method takes one kind of data object and answers
 * with an IBMCommunicatorResponse, whose result code says whether the data was accepted.
 */
package com.ibm.esa.comm;

import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.license.LicenseKeyContent;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.problem.input.ProblemInput;
import com.ibm.esa.transmit.problem.input.ProblemNote;

import java.util.Dictionary;

/**
 * The service other components submit their data to. Every method returns null when
 * transmission is disabled.
 */
public interface IIBMCommunicator {

    IBMCommunicatorResponse submitSymptom(Symptom symptom);

    /**
     * Several extended error data items go in one call as an array.
     */
    IBMCommunicatorResponse submitExtendedErrorData(ExtendedErrorData[] eeds);

    IBMCommunicatorResponse submitInventory(Inventory inventory);

    IBMCommunicatorResponse submitHeartbeat(Heartbeat heartbeat);

    IBMCommunicatorResponse submitProblemClose(ProblemInput problemInput);

    IBMCommunicatorResponse submitProblemCloseRequest(ProblemInput problemInput);

    IBMCommunicatorResponse addProblemNote(ProblemNote problemNote);

    IBMCommunicatorResponse submitLicenseRequest(LicenseKeyContent keyContent);

    /**
     * The access-control settings come as a plain property dictionary rather than as a data type
     * of their own.
     */
    IBMCommunicatorResponse submitAcl(Dictionary props);
}
