/*
 * Plain bean that holds the settings of a test run: server address and port, a mode, thread and
 * amount counts, paths for input data and results, and a certificate id, each behind a getter and
 * setter pair. PropertyUtils.mappingToObject can fill it from a properties file by matching each
 * setX method to a key named x. For example, setServerPort reads the key serverPort and parses it
 * as an int.
 */
package com.melnorix.certapi.utils;

public class PropertyU {
	private String serverIp;
	private int serverPort;
	private String modeType;	// 测试方式
	private String plainDataPath;
	private int threadCount;
	/**
	 * Filled from the property key amontCount, spelled exactly as this setter's name after set, so
	 * the key in the file must use the same spelling.
	 */
	private int amontCount;
	private String envelopeDataFilePath;
	private String p1SignResultPath;
	private String signResultPath;
	private String certId;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}

	public String getPlainDataPath() {
		return plainDataPath;
	}

	public void setPlainDataPath(String plainDataPath) {
		this.plainDataPath = plainDataPath;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getAmontCount() {
		return amontCount;
	}

	public void setAmontCount(int amontCount) {
		this.amontCount = amontCount;
	}

	public String getEnvelopeDataFilePath() {
		return envelopeDataFilePath;
	}

	public void setEnvelopeDataFilePath(String envelopeDataFilePath) {
		this.envelopeDataFilePath = envelopeDataFilePath;
	}

	public String getP1SignResultPath() {
		return p1SignResultPath;
	}

	public void setP1SignResultPath(String p1SignResultPath) {
		this.p1SignResultPath = p1SignResultPath;
	}

	public String getSignResultPath() {
		return signResultPath;
	}

	public void setSignResultPath(String signResultPath) {
		this.signResultPath = signResultPath;
	}

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}
}
