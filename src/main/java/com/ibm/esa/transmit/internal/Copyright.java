package com.ibm.esa.transmit.internal;

public class Copyright {

    public static final String IBM_COPYRIGHT = 
           "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" +
           "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n"              +
           "US Government Users Restricted Rights - Use, duplication or\n"      +
           "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

}
