/*
 * Stand-in for the sign-server SDK's configuration (cn.com.jit.new_vstk), which no registry
 * serves: it only holds the values its callers set.
 */
package cn.com.jit.new_vstk.config;

public class NewConfig {
	private String serverURL;
	private String digestAlg;
	private String encAlg;
	private int runTime;

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public void setEncAlg(String encAlg) {
		this.encAlg = encAlg;
	}

	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}
}
