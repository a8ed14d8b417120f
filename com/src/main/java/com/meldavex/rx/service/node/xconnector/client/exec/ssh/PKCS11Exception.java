package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.general.RXInternalError;

import java.lang.reflect.InvocationTargetException;
import java.security.ProviderException;

/**
 * RXError representing an error that can occur when a PKCS11 smart card token is invalid.
 */
public class PKCS11Exception extends RXError {
    private static final String PKCS11_INVALID_SLOTID_ERROR_CODE = "CKR_SLOT_ID_INVALID";
    private static final String PKCS11_TOKEN_NOT_RECOGNIZED = "CKR_TOKEN_NOT_RECOGNIZED";
    private static final String PKCS11_INITIALIZATION_FAILED = "Initialization failed";
    private static final String PKCS11_ZERO_SLOTS = "slotListIndex is 0 but token only has 0 slots";

    private String resourceKey;

    /**
     * The constant's name is itself the resource key, so renaming a constant changes the key.
     */
    private enum ResourceKeys {
        ERROR_Invalid_SlotID,
    }

    /**
     * If the exception corresponds to an invalid PKCS11 slot error condition, then return a corresponding error.
     * Otherwise, return an {@link RXInternalError}.
     */
    public static RXError convert(Exception e) {
        // Anything not recognised becomes a generic internal error, and the detail of the original
        // exception is not carried over.
        if (isInvalidSlotIDError(e)) {
            return new PKCS11Exception(ResourceKeys.ERROR_Invalid_SlotID);
        } else {
            return new RXInternalError();
        }
    }

    /**
     * @param e A non-null exception.
     * @return Returns true If the exception is a slot ID error condition.
     * <p/>
     * Slot error conditions include:
     * <pre>
     * CKR_SLOT_ID_INVALID
     * CKR_TOKEN_NOT_RECOGNIZED
     * an initialization failure caused by a token with zero slots
     * </pre>
     */
    private static boolean isInvalidSlotIDError(Exception e) {
        // Substring match on the two error codes. The message is non-empty only for an
        // InvocationTargetException wrapping a ProviderException whose cause has a message.
        String message = getExceptionMessageWithErrorCode(e);
        if (message.contains(PKCS11_INVALID_SLOTID_ERROR_CODE) || message.contains(PKCS11_TOKEN_NOT_RECOGNIZED)) {
            return true;
        }

        // Zero-slot check: the cause must be a ProviderException with exactly the initialization
        // message, and its own cause a ProviderException with exactly the zero-slots message. Any
        // other wording does not match.
        Throwable cause = e.getCause();
        if (cause instanceof ProviderException) {
            message = cause.getMessage();
            if (PKCS11_INITIALIZATION_FAILED.equals(message)) {
                cause = cause.getCause();
                if (cause instanceof ProviderException) {
                    message = cause.getMessage();
                    if (PKCS11_ZERO_SLOTS.equals(message)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static String getExceptionMessageWithErrorCode(Exception e) {
        if (e instanceof InvocationTargetException) {
            InvocationTargetException ie = (InvocationTargetException) e;
            if (ie.getTargetException() != null && ie.getTargetException() instanceof ProviderException) {
                ProviderException pe = (ProviderException) ie.getTargetException();
                if (pe.getCause() != null && pe.getCause().getMessage() != null) {
                    return pe.getCause().getMessage();
                }
            }
        }

        // An empty string makes both contains checks false without a null check.
        return "";
    }

    PKCS11Exception(ResourceKeys resourceKey) {
        this.resourceKey = resourceKey.name();
    }

    @Override
    protected String getResourceKey() {
        return resourceKey;
    }
}
