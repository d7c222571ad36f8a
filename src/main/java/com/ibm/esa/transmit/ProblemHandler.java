package com.ibm.esa.transmit;

import com.ibm.ecc.problemreportingservice.ProblemServiceCallbackIfc;

/**
 * ProblemHandler
 *
 * Callback for the problem reporting service.
 */

public interface ProblemHandler extends ProblemServiceCallbackIfc {


	
}
