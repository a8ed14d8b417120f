/*
 * Holds one cached value with the fixed slot ID it occupies in SuperCache and a count of how often
 * put found it again; equality and hashing cover all three fields.
 */
package com.meldavex.rx.session.compressor;

import org.jetbrains.annotations.NotNull;

class SuperCacheEntry<Type> {
	@NotNull
	private final Type value;
	private final int id;
	private int hitCount;

	SuperCacheEntry(@NotNull Type value, int ID) {
		this.value = value;
		this.id = ID;
		this.hitCount=0;
	}

	public int getHitCount() {
		return hitCount;
	}

	public int getId() {
		return id;
	}

	@NotNull
	public Type getValue() {
		return value;
	}


	@Override
	public boolean equals(Object o) {
		if(this==o) return true;
		if((o==null)||(getClass() !=o.getClass())) return false;

		SuperCacheEntry that = (SuperCacheEntry) o;
		// Because hitCount is compared, two entries with the same value and ID stop being equal
		// once one has been hit more often.
		return hitCount==that.hitCount&&id==that.id&&value.equals(that.value);
	}

	@Override
	public int hashCode() {
		int result = value.hashCode();
		result = 31*result+id;
		result = 31*result+hitCount;
		return result;
	}

	public void incrementHitCount() {
		hitCount++;
	}

}
