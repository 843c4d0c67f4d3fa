package org.caltevel.core.jdbc.sequence;

import java.util.List;

import org.caltevel.core.jdbc.DbUtil;

/**
 *long类型主键生成器
 */
public class KeyInfo {
	private String keyname; // 键名

	private long keyvalue; // 键值

	private int stepvalue = 1; // 递增步长

	private long maxKey = -1l; // 当前池最大键值

	private long minKey; // 当前池最小键值

	private int poolSize; // 池的大小

	/**
	 * Leaves the pool empty (maxKey -1) without touching KEYTABLE.
	 */
	public KeyInfo() {
	}

	/**
	 * 构造函数
	 * @param keyName  键名
	 */
	public KeyInfo(String keyName) {
		this.poolSize = 10;
		this.keyname = keyName;
		this.stepvalue = 1;
		retrieveFromDB(0L);
	}

	/**
	 * 构造函数
	 * @param keyName 键名
	 * @param poolSize 池的大小
	 */
	public KeyInfo(String keyName, int poolSize) {
		this.poolSize = poolSize;
		this.keyname = keyName;
		this.stepvalue = 1;
		retrieveFromDB(0L);
	}

	public KeyInfo(String keyName, int poolSize, int stepvalue) {
		this.poolSize = poolSize;
		this.keyname = keyName;
		this.stepvalue = stepvalue;
		retrieveFromDB(0L);
	}

	public synchronized String getKeyname() {
		return keyname;
	}

	public synchronized void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public synchronized long getKeyvalue() {
		return keyvalue;
	}

	public synchronized void setKeyvalue(long keyvalue) {
		this.keyvalue = keyvalue;
	}

	public synchronized int getStepvalue() {
		return stepvalue;
	}

	public synchronized void setStepvalue(int stepvalue) {
		this.stepvalue = stepvalue;
	}

	public synchronized long getMaxKey() {
		return maxKey;
	}

	public synchronized void setMaxKey(long maxKey) {
		this.maxKey = maxKey;
	}

	public synchronized long getMinKey() {
		return minKey;
	}

	public synchronized void setMinKey(long minKey) {
		this.minKey = minKey;
	}

	public synchronized int getPoolSize() {
		return poolSize;
	}

	public synchronized void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	/**
	 * 获取下一个主键值
	 */
	public synchronized long getKeyValue() {
		// Pool used up: reserve a new block. If that fails, the pool is dropped and the error is
		// rethrown, so no key outside a reserved block is handed out.
		if (keyvalue >= maxKey) {
			try {
				retrieveFromDB(0L);
			} catch (Exception e) {
				e.printStackTrace();
				maxKey = -1l;
				throw e;
			}
		} else if (keyvalue < minKey) {
			// A keyvalue set below the pool through the setter is pulled back to minKey.
			keyvalue = minKey;
		}
		// The first key after a refill is minKey+stepvalue. With step 1 and pool 10 from 100, the
		// keys are 101..110.
		keyvalue += stepvalue;
		return keyvalue;
	}

	/**
	 * 从数据库取出新的主键池，无记录时插入新记录
	 */
	private synchronized void retrieveFromDB(long startValue) {
		String sql = "SELECT keyvalue,stepvalue FROM KEYTABLE WHERE keyname=?";
		List<KeyInfo> list = DbUtil.find(sql, new Object[] { keyname },
				KeyInfo.class);

		if (null != list && !list.isEmpty()) {
			KeyInfo keyInfo = list.get(0);
			stepvalue = keyInfo.getStepvalue();
			// Example: the stored keyvalue is 100 and poolSize is 10. Then minKey is 100, maxKey
			// is 110, and the row is moved on to 110. The row moves only if it still holds the value
			// read; else another instance took that block first, and the row is read again.
			maxKey = keyInfo.getKeyvalue() + poolSize;
			minKey = maxKey - poolSize;
			keyvalue = minKey;
			if (maxKey > -1l) {
				sql = "UPDATE KEYTABLE SET keyvalue=keyvalue+? WHERE keyname=? AND keyvalue=?";
				if (DbUtil.execute(sql, new Object[] { poolSize, keyname, keyInfo.getKeyvalue() }) == 0)
					retrieveFromDB(startValue);
			}
		} else {
			// With no row for keyname, the row is created already advanced by poolSize. This
			// instance then owns startValue..startValue+poolSize.
			sql = "INSERT INTO KEYTABLE(keyname,keyvalue,stepvalue) value(?,?,?)";
			DbUtil.execute(sql, new Object[] { keyname, startValue + poolSize,stepvalue });
			maxKey = startValue + poolSize;
			minKey = startValue;
			keyvalue = minKey;
		}
	}
}
