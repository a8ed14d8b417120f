package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.util.SshBuffer;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * In OpenSSH, the key file body is encoded as a series of SSH Strings
 * (unsigned 32-bit len + sequence of bytes), and then Base64-encoded.  All values
 * are treated as unsigned integers, stored in big-endian order.
 *
 *	* algorithm name ("ecdsa-sha2-nistpXXX"), encoded as a string.
 *	* algorithm specifier ("nistpXXX"), encoded as a string.
 *	* octet string encoding of the elliptic curve point, encoded as a string.
 *
 */

public class SshEncodedECDSAPublicKeySpec extends SshEncodedPublicKeySpec {
	private final ECPublicKeySpec spec;
	/**
	 * The field size in bits: 256, 384 or 521 for the supported curves. It names both the type and
	 * the curve specifier.
	 */
	private final int curveSize;

	public SshEncodedECDSAPublicKeySpec(final ECPublicKeySpec spec) {
		this.spec = spec;
		this.curveSize = spec.getParams().getCurve().getField().getFieldSize();
	}

	/***
	 *  Reads in a SSHEncoded ECDSA Public Key into the equivalent ECPublicSpec,
	 *  using the information provided by the algorithm and curve
	 *
	 * @param algorithmName SSH name of the algorithm, ex. ecdsa-sha2-nistp256
	 * @param encodedPublicKey SSH encoded elliptic curve point
	 */
	public SshEncodedECDSAPublicKeySpec(String algorithmName, byte[] encodedPublicKey) throws InvalidKeyEncodingException {
		// The curve is chosen from the algorithm name's suffix only.
		String curveName = getCurveNameFromAlgorithmName(algorithmName);

		ECPoint pubPoint = decodeECPoint(encodedPublicKey, curveName);
		ECParameterSpec params = getParametersFromCurveName(curveName);

		this.spec = new ECPublicKeySpec(pubPoint, params);
		// For a decoded key this matches the suffix the curve was chosen from.
		this.curveSize = this.spec.getParams().getCurve().getField().getFieldSize();
	}

	/**
	 * @return ecdsa-sha2-nistp followed by the curve size
	 */
	public String getType() {
		return SSH_ECDSA + curveSize;
	}

	/**
	 * @return List of algorithms the key is valid for
	 */
	public List getSupportedAlgorithms() {
		final List supportedAlgs = new ArrayList();
		supportedAlgs.add(SSH_ECDSA + curveSize);
		return supportedAlgs;
	}

	/**
	 * @return returns JDK spec object for the key
	 */
	public KeySpec getPublicKeySpec() {
		return spec;
	}

	/**
	 * @return returns actual JDK public key object
	 */
	public PublicKey getPublicKey()
	throws NoSuchAlgorithmException, InvalidKeySpecException {
		final KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("EC");
		return factory.generatePublic(getPublicKeySpec());
	}

	/**
	 * @param algorithm the algorithm to encode the key for
	 * @return encoded byte[] containing the key data
	 */
	public byte[] encode(final String algorithm) {
		final byte[] alg = algorithm.getBytes();
		// The second string is the curve specifier. Example: "nistp384" for a 384-bit field.
		final byte[] shortenedAlg = ("nistp" + this.curveSize).getBytes();
		final byte[] encodedPoint = encodeECPoint(this.spec.getW(),  this.curveSize);
		// Each part is sized as its length prefix plus data, so the array is filled exactly.
		final byte[] encodedKey = new byte[SshBuffer.getStringSize(alg) +
								SshBuffer.getStringSize(shortenedAlg) +
								SshBuffer.getStringSize(encodedPoint)];
		final SshBuffer buf = new SshBuffer(encodedKey);
		buf.putString(alg);
		buf.putString(shortenedAlg);
		buf.putString(encodedPoint);

		return encodedKey;
	}

	/**
	 *
	 * @param point the elliptic curve point to encode
	 * @param curveSize the size of the curve in bits
	 * @return encoded byte[] containing the SEC1 encoded curve
	 *
	 * Performs SEC 1 2.3.3 Elliptic_Curve_Point_to_Octet_String.  It
	 * supports no compression mode only.
	 */
	public static byte[] encodeECPoint(final ECPoint point, final int curveSize) {

		final byte UNCOMPRESSED_INT_FLAG = 0x04;

		// Each coordinate is padded to the full field width, so the point has a fixed length.
		// Example: P-256 gives 1 + 32 + 32 = 65 bytes, and P-521 gives 1 + 66 + 66 = 133.
		final byte[] x = getStandardSizeInteger(point.getAffineX().toByteArray(), curveSize);

		final byte[] y = getStandardSizeInteger(point.getAffineY().toByteArray(), curveSize);

		final byte[] encodedPoint = new byte[x.length + y.length + 1];

		encodedPoint[0] = UNCOMPRESSED_INT_FLAG;
		System.arraycopy(x, 0, encodedPoint, 1, x.length);
		System.arraycopy(y, 0, encodedPoint, 1 + x.length, y.length);


		return encodedPoint;
	}

	public static ECPoint decodeECPoint(byte[] key, String curve) {
		// The curve name must be one known to the BouncyCastle named-curve table. The names here
		// come from getCurveNameFromAlgorithmName.
		final X9ECParameters x9 = ECNamedCurveTable.getByName(curve);
		final org.bouncycastle.math.ec.ECPoint point = x9.getCurve().decodePoint(key);

		// The JCA ECPoint holds only affine coordinates, so the curve parameters are attached
		// separately.
		final BigInteger xCoord = point.getAffineXCoord().toBigInteger();
		final BigInteger yCoord = point.getAffineYCoord().toBigInteger();

		return new ECPoint(xCoord, yCoord);
	}

	private ECParameterSpec getParametersFromCurveName(String curve)
	{
		try
		{
			// The parameters come from the installed JCA provider, while the point was decoded
			// with BouncyCastle. Both refer to the same named curve.
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
			parameters.init(new ECGenParameterSpec(curve));
			return parameters.getParameterSpec(ECParameterSpec.class);
		}
		catch (InvalidParameterSpecException | NoSuchAlgorithmException e)
		{
			// Lookup failures are rethrown as an unchecked exception, and the cause is not kept.
			throw new InvalidParameterException("unable to get EC parameters from curve name");
		}

	}

	private String getCurveNameFromAlgorithmName(String algName) throws InvalidKeyEncodingException
	{
		String curveName;

		// Example: "ecdsa-sha2-nistp256" maps to secp256r1, the SEC name for NIST P-256. Any other
		// suffix is rejected.
		if (algName.endsWith("256"))
			curveName = "secp256r1";
		else if (algName.endsWith("384"))
			curveName = "secp384r1";
		else if (algName.endsWith("521"))
			curveName = "secp521r1";
		else
			throw new InvalidKeyEncodingException("Invalid SSH encoded public key type: " +
				algName);

		return curveName;
	}

	public static byte[] getStandardSizeInteger(byte[] i, int curveSize) {

		byte[] stripped = i;

		// remove leading zero for analysis
		if (i[0] == 0) {
			stripped = Arrays.copyOfRange(i, 1, i.length);
		}

		// Rounds bits up to whole bytes: 256 gives 32, 384 gives 48, and 521 gives 66.
		final int intSize = (curveSize + 7) / 8;

		final byte[] ret = new byte[intSize];

		// Right-aligns the value so shorter magnitudes get leading zeros. Example: a 31-byte x on
		// P-256 lands at offset 1 of 32.
		System.arraycopy(stripped, 0, ret, intSize - stripped.length, stripped.length);

		return ret;
	}


}
