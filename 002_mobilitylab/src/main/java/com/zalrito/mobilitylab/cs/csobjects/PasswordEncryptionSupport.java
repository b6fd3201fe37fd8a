package com.zalrito.mobilitylab.cs.csobjects;

/**
 *
 * Interface for password encryption algorithm support classes
 */
public interface PasswordEncryptionSupport
{

    /**
     * Checks the input password against the database password using the
     * implemented algorithm
     *
     * @return password check true or false
     */
    boolean check( String username, String passwordInput, String passwordDbValue );

    /**
     * if needed, reencrypt the password using the default algorithm....return
     * the reencrypted password or the same password if reencryption is not
     * needed.
     *
     * @return new reencrypted password or originally checked password if no
     *         reencryption is needed
     */
    String maybeReencrypt( String username, String passwordDbValue ) throws Exception;

    /**
     * Encrypt a password for database storage
     *
     * @return encrypted password
     */
    String encrypt( String username, String password ) throws Exception;

}
