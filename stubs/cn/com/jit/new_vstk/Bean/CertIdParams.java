/*
 * Stand-in for the sign-server SDK (cn.com.jit.new_vstk), which no registry serves: a certificate
 * named by its id in the key store.
 */
package cn.com.jit.new_vstk.Bean;

public class CertIdParams extends CertParams {
	private final String certId;

	public CertIdParams(String certId) {
		this.certId = certId;
	}

	public String getCertId() {
		return certId;
	}
}
