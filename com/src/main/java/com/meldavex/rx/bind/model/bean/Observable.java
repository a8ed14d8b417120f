package com.meldavex.rx.bind.model.bean;

/**
 * Used as marker interface to indicate that a class is an Observable.
 */
public interface Observable {

}
