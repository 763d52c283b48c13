package priviNor.main;

/**
 * A server's address (the key) and the name a spinner shows for it (the value).
 */
public class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return String.valueOf(key);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
