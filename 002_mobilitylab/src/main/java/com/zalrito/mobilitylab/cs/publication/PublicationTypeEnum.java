/*
 * Enumerates four publication types for password reset, its confirmation, and welcome passwords.
 */
package com.zalrito.mobilitylab.cs.publication;

public enum PublicationTypeEnum {
	RESET_PASSWORD, RESET_PASSWORD_CONFIRMATION, WELCOME_PASSWORD,WELCOME_PASSWORD_CLARIO
}
