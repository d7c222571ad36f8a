/*
 * Holds a message, a success flag and a creation date, serializable together.
 */
package com.ibm.esa.transmit.internal.model;

import java.io.Serializable;
import java.util.Date;

public class Receipt implements Serializable {
	private String message;

	private boolean successful;

	private Date created;
}
