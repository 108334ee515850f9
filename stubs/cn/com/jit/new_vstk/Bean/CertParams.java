/*
 * Stand-in for the sign-server SDK (cn.com.jit.new_vstk), which no registry serves: names the
 * certificate an envelope or a verification is made for.
 */
package cn.com.jit.new_vstk.Bean;

public abstract class CertParams {
}
