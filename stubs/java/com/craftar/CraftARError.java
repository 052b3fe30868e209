// Stand-in for CraftAR (CraftARError).
package com.craftar;

public class CraftARError {
	private final int codigo;
	private final String mensaje;

	public CraftARError(int errorCode, String errorMessage) {
		codigo = errorCode;
		mensaje = errorMessage;
	}

	public int getErrorCode() {
		return codigo;
	}

	public String getErrorMessage() {
		return mensaje;
	}
}
