package com.ibm.esa.transmit.internal.model;

/**
 * A file sent, or to be sent, with a problem record. The handle is the file's path.
 */
public class AttachmentRecord extends Record {

	static final long serialVersionUID = 10000L;

	private String handle;

	private boolean deleteOnSubmit;

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public boolean isDeleteOnSubmit() {
		return deleteOnSubmit;
	}

	public void setDeleteOnSubmit(boolean deleteOnSubmit) {
		this.deleteOnSubmit = deleteOnSubmit;
	}

	@Override
	public String toString() {
		return super.toString() + " handle:" + getHandle() + " deleteOnSubmit:" + isDeleteOnSubmit();
	}
}
