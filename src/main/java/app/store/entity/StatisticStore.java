/*
 * Keeps ListPair values under string keys and adds no operations of its own.
 */
package app.store.entity;

import app.store.StringKeyedStore;
import entity.pairs.ListPair;

public interface StatisticStore extends StringKeyedStore<ListPair> {}
