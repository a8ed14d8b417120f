package com.meldavex.rx.xserver.dix.font.fpe.bitmap.scaled;

import org.jetbrains.annotations.Nullable;

/**Interface for finding the best source font to scale.
 *
 */
public interface IBestToScale
{
	/**Finds the best source font to scale.
	 * This method should be called after IFontList.findFontLikeThatIsNamed() fails to find a matching font.
	 * Based on bdfSetUpScaling() in bdfscale.c in the Xserver code
	 * @return  Best matching font if one is found, null otherwise.
	 * @throws Exception    If failed to find a match.
	 */
	@Nullable BestScaleResult findBestToScale() throws Exception;
}
