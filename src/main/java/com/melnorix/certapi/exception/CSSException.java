/*
 * An exception that carries an optional error code, position, description and stack text alongside
 * the standard message and cause. getMessage is overridden to return toString. toString
 * concatenates code, description and stack when any of code, position or description is non-blank.
 * getLocalizedMessage returns the plain superclass message. getDescription fills a blank
 * description from ErrorProcess using the code.
 */
package com.melnorix.certapi.exception;

public class CSSException extends Exception {

    private static final long serialVersionUID = -7264811683894539957L;

    private String code = null;
	private String position = null;
	private String description = null;

    private String stack = null;

    public CSSException(){
        super();
    }

	public CSSException(String message) {
		super(message);
    }

	/**
	 * The superclass message is the description, so getLocalizedMessage returns the description.
	 */
	public CSSException(String code, String description) {
		super(description);
		this.code                = code;
		this.description         = description;
	}

	public CSSException(String code, String position, String description) {
		super(description);
		this.code                = code;
		this.position            = position;
		this.description         = description;
	}

    public CSSException(String code, String position,
        String description, String ste) {
        super(description);
        this.code = code;
        this.position            = position ;
        this.description         = description ;
        this.stack               = ste;
    }

    public CSSException(String message, Throwable tr) {
        super(message, tr);
    }

    public CSSException(String code, String description, Throwable tr) {
        super(description, tr);
        this.code = code;
        this.description = description;
    }

	public String getCode() {
		return this.code;
	}

	public String getPosition() {
		return this.position;
	}

	/**
	 * The looked-up text is stored back into description, so the lookup runs at most until a
	 * non-blank value is stored. A blank code yields "", because ErrorProcess returns "" for it.
	 */
	public String getDescription() {
        if (this.description == null ||
            this.description.trim().length() <= 0) {
            ErrorProcess processor = ErrorProcess.getInstance();
            description = processor.getErrDesc(
                code, ErrorProcess.vDefServerInfo);
		}

		return this.description;
	}

	public String getStackTraceElement() {
        return this.stack;
    }

    /**
     * Throwable.toString calls getLocalizedMessage, which here returns the stored message, so the
     * fallback super.toString does not loop back into getMessage.
     */
    public String getMessage() {
        return toString();
    }

    public String getLocalizedMessage() {
        return super.getMessage();
    }

    /**
     * No separators are used. Code "E01" with description "bad" and no stack gives "E01bad". A
     * blank code or description becomes "XXX#". position is never printed, but a non-blank
     * position alone still selects this branch and gives "XXX#XXX#".
     */
    public String toString() {
        if ((this.code != null && this.code.trim().length() != 0) ||
            (this.position != null && this.position.trim().length() != 0) ||
            (this.description != null && this.description.trim().length() != 0)) {
            StringBuffer buffer = new StringBuffer();

            if (this.code != null && this.code.trim().length() != 0) {
                buffer.append(this.code);
            }
            else {
                buffer.append("XXX#");
            }

            if (this.description != null && this.description.trim().length() != 0) {
                buffer.append(this.description);
            }
            else {
                buffer.append("XXX#");
            }

			if (this.stack != null && this.stack.trim().length() > 0) {
                buffer.append(this.stack);
            }

            return buffer.toString();
        } else {
            return super.toString();
        }
    }


    public String getStack() {
        return stack;
    }


    public void setStack(String stack) {
        this.stack = stack;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public void setPosition(String position) {
        this.position = position;
    }


    public void setDescription(String description) {
        this.description = description;
    }
}
