/*
 * Serializable base that makes subclasses define equals and hashCode, and renders toString as the
 * object's Gson JSON.
 */
package net.zenviza.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public abstract class JsonBean implements Serializable {

	private static final long serialVersionUID = -3248409460065397542L;

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
