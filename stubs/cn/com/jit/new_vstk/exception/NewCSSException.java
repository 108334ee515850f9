/*
 * Stand-in for the sign-server SDK (cn.com.jit.new_vstk), which no registry serves: the error
 * the SDK throws, with its code and description.
 */
package cn.com.jit.new_vstk.exception;

import com.melnorix.certapi.exception.CSSException;

public class NewCSSException extends CSSException {
	private static final long serialVersionUID = 1L;

	public NewCSSException(String code, String description) {
		super(code, description);
	}
}
