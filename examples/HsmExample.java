import com.melnorix.certapi.CertApi;
import com.melnorix.certapi.GenericCertificate;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Uses the HSM client as an application does: opens with conf/certAPI.ini, signs and
 * verifies, then uploads, lists, downloads and checks a certificate.
 * Run with the HSM stand-in started as the README says:
 * java -cp 'target/classes:target/lib/*' examples/HsmExample.java
 */
public class HsmExample {
	public static void main(String[] args) throws Exception {
		String dn = args.length > 0 ? args[0] : "CN=BANK-102100099996,O=Example Bank,C=CN";
		CertApi api = new CertApi("conf/certAPI.ini", "target/certAPI.log");
		System.out.println("openSignServer: " + api.openSignServer("11111111"));

		byte[] data = "transfer 1000.00 CNY to 6222000033334444".getBytes();
		String sign = api.rawSign(data, dn);
		System.out.println("rawSign: " + sign);
		System.out.println("rawVerify: " + api.rawVerify(data, sign, dn));
		System.out.println("rawVerify of changed data: " + api.rawVerify("transfer 9000.00 CNY".getBytes(), sign, dn));

		String p7 = api.detachedSign(data, dn);
		System.out.println("detachedSign: " + (p7 == null ? null : p7.length() + " Base64 chars"));
		GenericCertificate signer = p7 == null ? null : api.detachedVerify(data, p7);
		System.out.println("detachedVerify: " + (signer == null ? null : signer.subject + ", serial " + signer.ser_number));

		X509Certificate cert = api.downloadCert(dn);
		System.out.println("downloadCert: " + (cert == null ? null : cert.getSubjectX500Principal()));
		System.out.println("uploadCert: " + api.uploadCert(cert) + ", existCert: " + api.existCert(dn));
		List list = api.getCertList();
		System.out.println("getCertList: " + list);
		System.out.println("checkCert: " + api.checkCert(dn));
		System.out.println("closeSignServer: " + api.closeSignServer());
	}
}
