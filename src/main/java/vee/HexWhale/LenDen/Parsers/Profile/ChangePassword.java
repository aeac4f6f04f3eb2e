package vee.HexWhale.LenDen.Parsers.Profile;

import vee.HexWhale.LenDen.Parsers.Common.Status;

/**
 * An answer that carries only its status, used by every request that changes something.
 */
public class ChangePassword extends Status {
}
