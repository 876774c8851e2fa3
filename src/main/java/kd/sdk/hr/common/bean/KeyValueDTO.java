/*
 * A key and its value, sent as a pair to remote services.
 */
package kd.sdk.hr.common.bean;

import java.io.Serializable;

public class KeyValueDTO<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;
    private K key;
    private V value;

    public KeyValueDTO(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
