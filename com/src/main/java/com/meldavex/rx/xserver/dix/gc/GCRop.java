package com.meldavex.rx.xserver.dix.gc;

/**
 * Declared in X11 function-code order, so ordinal() equals the code, from GXclear 0 to GXset 15.
 */
public enum GCRop
{
	GXclear
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0x00000000;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0x00000000;
		}
	},
	GXand
	{
		@Override
		public int getReducedAND(int pixel) {
			return pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0x00000000;
		}
	},
	/**
	 * (dest & src) ^ src keeps src only where dest is 0, which is src AND NOT dest.
	 */
	GXandReverse
	{
		@Override
		public int getReducedAND(int pixel) {
			return pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return pixel;
		}
	},
	GXcopy
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0x00000000;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return pixel;
		}
	},
	GXandInverted
	{
		@Override
		public int getReducedAND(int pixel) {
			return ~pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0x00000000;
		}
	},
	/**
	 * An all-ones AND with a zero XOR leaves dest unchanged.
	 */
	GXnoop
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0xFFFFFFFF;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0x00000000;
		}
	},
	GXxor
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0xFFFFFFFF;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return pixel;
		}
	},
	/**
	 * (dest & ~src) ^ src sets back every src bit the AND cleared, giving dest | src.
	 */
	GXor
	{
		@Override
		public int getReducedAND(int pixel) {
			return ~pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return pixel;
		}
	},
	/**
	 * (dest & ~src) ^ ~src equals ~src & ~dest.
	 */
	GXnor
	{
		@Override
		public int getReducedAND(int pixel) {
			return ~pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return ~pixel;
		}
	},
	GXequiv
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0xFFFFFFFF;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return ~pixel;
		}
	},
	GXinvert
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0xFFFFFFFF;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0xFFFFFFFF;
		}
	},
	/**
	 * XOR with all ones inverts dest & ~src, giving src | ~dest.
	 */
	GXorReverse
	{
		@Override
		public int getReducedAND(int pixel) {
			return ~pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0xFFFFFFFF;
		}
	},
	GXcopyInverted
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0x00000000;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return ~pixel;
		}
	},
	/**
	 * Where src is 1, dest is kept; where src is 0, the XOR sets the bit, giving ~src | dest.
	 */
	GXorInverted
	{
		@Override
		public int getReducedAND(int pixel) {
			return pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return ~pixel;
		}
	},
	/**
	 * Inverting dest & src gives ~(src & dest).
	 */
	GXnand
	{
		@Override
		public int getReducedAND(int pixel) {
			return pixel;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0xFFFFFFFF;
		}
	},
	GXset
	{
		@Override
		public int getReducedAND(int pixel) {
			return 0x00000000;
		}
		@Override
		public int getReducedXOR(int pixel) {
			return 0xFFFFFFFF;
		}
	};
	
	/**
	 * Each GCRop reduces to a binary AND followed by a binary XOR, so that the
	 * result is (dest & reducedAND) ^ reducedXOR.
	 * @return The AND value this GCRop reduces to for the given source pixel.
	 * @see GCRop#getReducedXOR(int) 
	 */
	public abstract int getReducedAND(int pixel);


	/**
	 * Each GCRop reduces to a binary AND followed by a binary XOR, so that the
	 * result is (dest & reducedAND) ^ reducedXOR.
	 * @return The XOR value this GCRop reduces to for the given source pixel.
	 * @see GCRop#getReducedAND(int) 
	 */
	public abstract int getReducedXOR(int pixel);
}
