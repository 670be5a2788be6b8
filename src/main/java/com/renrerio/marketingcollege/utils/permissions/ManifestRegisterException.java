/*
 * Unchecked exception reporting permissions absent from the manifest, either all of them or one
 * named permission.
 */
package com.renrerio.marketingcollege.utils.permissions;

final class ManifestRegisterException extends RuntimeException {

    ManifestRegisterException() {
        super("No permissions are registered in the manifest file");
    }

    ManifestRegisterException(String permission) {
        super(permission + ": Permissions are not registered in the manifest file");
    }
}
