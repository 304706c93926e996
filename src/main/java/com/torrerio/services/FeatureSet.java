/*
 * An in-memory table of feature records read and written through a cursor. Each record maps
 * FieldInfo keys to values and also carries an optional geometry. Callers position the cursor with
 * the move methods. The typed getters and setters then act on the record under the cursor through
 * currentRecord, finding the key by name in the shared FieldInfos. Cursor positions 0 to size-1
 * are records, and size is the EOF position. fromRecordset rebuilds the table from a Recordset.
 * toRecordset walks it from the first record to EOF, writing geometry and non-system fields into a
 * target and adding any fields the target lacks.
 */
package com.torrerio.services;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 要素集合类
 * <p>
 * 本类是要素的集合，它记录了查询返回的所有要素信息。每行记录是一个要素Feature，列对应着要素的几何信息以及属性信息
 * 
 */
public class FeatureSet {

	/**
	 * Schema shared by every record; field names are resolved to the FieldInfo keys used inside
	 * records.
	 */
	private FieldInfos fieldInfos = null;
	private LinkedList<FeatureRecord> records = null;
	/**
	 * Starts at -1 but the constructor sets it to 0; an empty set therefore reports both BOF and
	 * EOF.
	 */
	private int cursor = -1;

	/**
	 * FeatureSet的构造函数
	 * 
	 * @param infos
	 *            字段信息
	 */
	public FeatureSet(FieldInfos infos) {
		if (infos == null) {
			throw new IllegalArgumentException("FieldInfos can not be null");
		}
		fieldInfos = infos;
		records = new LinkedList<FeatureSet.FeatureRecord>();
		this.cursor = 0;
	}
	
	// 获取字段信息集合
	public FieldInfos getFieldInfos(){
		return this.fieldInfos;
	}

	// 获取字段个数
	public int getFieldCount() {
		return this.fieldInfos.getCount();
	}

	// 获取游标是否位于开头
	public boolean isBOF() {
		return cursor == 0;
	}

	// 获取游标是否位于末尾
	public boolean isEOF() {
		return cursor == records.size();
	}

	// 获取要素个数
	public int getFeatureCount() {
		return records.size();
	}

	/*
	 * 向要素集合中添加一条新数据
	 */
	boolean addRecord(FeatureRecord record) {
		// Duplicates are rejected through FeatureRecord.equals, which compares geometry and then
		// the field map, so an identical second record returns false.
		if (record == null) {
			return false;
		}
		if (!this.records.contains(record)) {
			this.records.add(record);
			return true;
		}
		return false;
	}

	/*
	 * 清空数据集合
	 */
	public boolean deleteAll() {
		// Only the records are cleared; the cursor keeps its value, so a cursor of 3 becomes out
		// of range.
		this.records.clear();
		return true;
	}

	/*
	 * 获取指定字段值
	 */
	public Object getFieldValue(String fieldName) {
		FieldInfo fi = findFieldInfo(fieldName);
		FeatureRecord record = this.currentRecord();
		// The FieldInfo found by name is the hashtable key, so a field known to the schema but
		// never put into this record throws here.
		if (record.containsKey(fi)) {
			return record.get(fi);
		} else {
			throw new IllegalArgumentException(
					"Current record has no field named " + fieldName);
		}
	}

	/**
	 * 获取当前数据行中的int类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return int类型数据值
	 */
	public int getInt32(String fieldName) {
		Object obj = getFieldValue(fieldName);
		// An empty string, which parseFeatureSet stores for blank values, reads as 0 whatever the
		// field type. Otherwise the value must be exactly an Integer: a stored Long of 5 throws
		// rather than converting.
		if (obj.toString().equals("")) {
			return 0;
		} else if (obj instanceof Integer) {
			return Integer.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int32 Type");
		}
	}

	/**
	 * 获取当前数据行中的long类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return long类型数据值
	 */
	public long getInt64(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return 0;
		}  else if (obj instanceof Long) {
			return Long.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int64 Type");
		}
	}

	/**
	 * 获取当前数据行中的short类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return short类型数据值
	 */
	public short getInt16(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return 0;
		} else if (obj instanceof Short) {
			return Short.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int16 Type");
		}
	}

	/**
	 * 获取当前数据行中的Date类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return Date类型数据值
	 */
	public Date getDateTime(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			// A blank date reads as the current time, not null.
			return new Date();
		} else if (obj instanceof Date) {
			return (Date) obj;
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Date Type");
		}
	}

	/**
	 * 获取当前数据行中的Float类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return Float类型数据值
	 */
	public float getSingle(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return 0;
		} else if (obj instanceof Float) {
			return Float.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not single Type");
		}
	}

	/**
	 * 获取当前记录集中的几何数据
	 * 
	 * @return Geometry 几何数据
	 */
	public Geometry getGeometry() {
		return currentRecord().getGeometry2();
	}

	/*
	 * 移动游标到查询返回结果的第一条记录
	 */
	public boolean moveFirst() {
			cursor = 0;
		return cursor == 0;
	}

	/*
	 * 移动游标到查询返回结果的的最后一条记录
	 */
	public boolean moveLast() {
		// On an empty set the cursor becomes -1 and the method still returns true; the next read
		// through currentRecord throws.
		cursor = this.records.size() - 1;
		return cursor == this.records.size() - 1;
	}

	/*
	 * 移动游标到当前记录的下一条记录
	 */
	public boolean moveNext() {
		// The cursor may step onto size, the EOF position. With 2 records, 0→1 and 1→2 return
		// true, and a further call at 2 returns false.
		if (cursor < this.records.size()) {
			cursor++;
		} else {
			return false;
		}
		return true;
	}

	/*
	 * 移动游标到当前记录的前一条记录
	 */
	public boolean movePrev() {
		// The cursor stops at 0; from there the method returns false and leaves it unchanged.
		if (cursor - 1 >= 0) {
			cursor--;
		} else {
			return false;
		}
		return true;
	}

	/*
	 * 设置指定字段值
	 */
	public boolean setFieldValue(String fieldName, Object value) {
		// Fetching the record first means a cursor at EOF throws before any field lookup.
		FeatureRecord record = currentRecord();
		FieldInfo fi = findFieldInfo(fieldName);

		// 获取指定字段类型
		Class c = this.getClass();
		
		// The FieldType is mapped to the boxed class a value must have. For a type not listed, c
		// stays FeatureSet.class.
		if (fi.getType() == FieldType.BOOLEAN) {
			c = Boolean.class;
		} else if (fi.getType() == FieldType.BYTE) {
			c = Byte.class;
		} else if (fi.getType() == FieldType.CHAR) {
			c = Character.class;
		} else if (fi.getType() == FieldType.DATETIME) {
			c = Date.class;
		} else if (fi.getType() == FieldType.DOUBLE) {
			c = Double.class;
		} else if (fi.getType() == FieldType.INT16) {
			c = Short.class;
		} else if (fi.getType() == FieldType.INT32) {
			c = Integer.class;
		} else if (fi.getType() == FieldType.INT64) {
			c = Long.class;
		} else if (fi.getType() == FieldType.SINGLE) {
			c = Float.class;
		} else if (fi.getType() == FieldType.TEXT) {
			c = String.class;
		}

		boolean result = false;
		if (fi != null) {
			if (value == null) {
				throw new NullPointerException("Filed value is null");
			} else if (value.getClass().equals(c)) {
				record.put(fi, value);
				result = true;
			} else {
				throw new IllegalArgumentException("Field named " + fieldName
						+ " is not " + fi.getType().toString());
			}
		}
		return result;
	}

	/**
	 * 设置当前数据行中的Date类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            Date类型字段值
	 * @return 设置是否成功
	 */
	public boolean setDateTime(String fieldName, Date value) {
		// The typed setters rely on autoboxing to produce the wrapper class that setFieldValue
		// checks.
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的short类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            short类型字段值
	 * @return 设置是否成功
	 */
	public boolean setInt16(String fieldName, short value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的int类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            int类型字段值
	 * @return 设置是否成功
	 */
	public boolean setInt32(String fieldName, int value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的long类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            long类型字段值
	 * @return 设置是否成功
	 */
	public boolean setInt64(String fieldName, long value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的float类型字段值
	
	 */
	public boolean setSingle(String fieldName, float value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 获取当前数据行中的Boolean类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return Boolean类型数据值
	 */
	public boolean getBoolean(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return false;
		} else if (obj instanceof Boolean) {
			return Boolean.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int64 Type");
		}

	}

	/**
	 * 获取当前数据行中的byte类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return byte类型数据值
	 */
	public byte getByte(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return 0;
		} else if (obj instanceof Byte) {
			return Byte.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int64 Type");
		}
	}

	/**
	 * 获取当前数据行中的double类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return double类型数据值
	 */
	public double getDouble(String fieldName) {
		Object obj = getFieldValue(fieldName);
		if (obj.toString().equals("")) {
			return 0;
		} else if (obj instanceof Double) {
			return Double.valueOf(obj.toString());
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not Int64 Type");
		}
	}

	/**
	 * 设置当前数据行中的boolean类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            boolean类型字段值
	 * @return 设置是否成功
	 */
	public boolean setBoolean(String fieldName, boolean value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的byte类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            byte类型字段值
	 * @return 设置是否成功
	 */
	public boolean setByte(String fieldName, byte value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 设置当前数据行中的double类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            double类型字段值
	 * @return 设置是否成功
	 */
	public boolean setDouble(String fieldName, double value) {
		return this.setFieldValue(fieldName, value);
	}

	/**
	 * 删除当前游标指向的数据行
	 * 
	 * @return 删除是否成功
	 */
	public boolean delete() {
		boolean result = false;
		if (this.cursor < 0 || this.cursor >= this.records.size()) {
			return false;
		}
		// The cursor is not moved, so it now names the record that followed the deleted one.
		// Removing the last record leaves the cursor on EOF.
		if (this.records.remove(this.cursor) != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取当前数据行中的String类型数据值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return String类型数据值
	 */
	public String getString(String fieldName) {
		Object obj = getFieldValue(fieldName);
		// Unlike the numeric getters there is no blank shortcut; a stored "" is a String and is
		// returned as is.
		if (obj instanceof String) {
			return obj.toString();
		} else {
			throw new IllegalArgumentException("Field Named " + fieldName
					+ " is not TEXT Type");
		}
	}

	/**
	 * 获取当前数据行中的ID
	 * 
	 * @return ID数据
	 */
	public int getID() {
		// Reads the key named "SMID" through getInt32, so a blank ID gives 0.
		return this.getInt32("SMID");
	}

	/**
	 * 设置当前数据行中的String类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            String类型字段值
	 * @return 设置是否成功
	 */
	public boolean setString(String fieldName, String value) {
		return this.setFieldValue(fieldName, value);
	}

	private FieldInfo findFieldInfo(String name) {
		return this.fieldInfos.get(name);
	}

	private FeatureRecord currentRecord() {
		// Every typed getter and setter reaches its record through this check, so they throw once
		// the cursor is at EOF or -1.
		if (cursor < 0 || cursor >= records.size()) {
			throw new IndexOutOfBoundsException(
					"Current cusor is out of bounds");
		}
		return records.get(cursor);
	}

	/**
	 * 此方法用来释放FeatureSet对象在内存中占用的空间。 Java中的对象是由垃圾回收器自动管理的，在一般的情况下，不需要做特别的处理。
	 * 但是为了提高程序的效率，应养成良好的编程习惯，不再使用的对象可调用本方法进行释放。
	 */
	public void dispose() {
		// Records are not cleared here, only their geometries and the field infos are disposed.
		if (records == null) {
			return;
		}

		int size = this.records.size();

		Geometry g = null;
		for (int i = 0; i < size; i++) {
			g = this.records.get(i).geometry;
			if (g != null) {
				g.dispose();
			}
		}

		if (fieldInfos != null) {
			fieldInfos.dispose();
		}
	}

	/**
	 * 获取当前记录集是否为只读的
	 * 
	 * @return false 可写
	 */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * 将当前记录集中的内容追加到另一个记录集中
	 * 
	 * @param recordset
	 *            要追加到的记录集
	 * @return 追加是否成功
	 */
	public boolean toRecordset(Recordset recordset) {
		if (recordset == null) {
			throw new IllegalStateException("Argument \"recordset\" is null");
		}

		// 追加数据到数据集中
		Geometry geometry;
		boolean result = true;
		Recordset opened = null;
		
		// Iteration uses this set's own cursor, which is left at EOF afterwards.
		this.moveFirst();
		while(!this.isEOF()){
			geometry = this.getGeometry();
			int smid = this.getInt32("SmID");
			// A positive ID that the target can seek is edited in place. Otherwise, including an
			// ID of 0 from a blank value, a new row is added.
			if(smid > 0){
				if(!recordset.seekID(smid)){
					result = recordset.addNew(geometry);
				}else{
					recordset.edit();
					result = recordset.setGeometry(geometry);
				}
			}else{
				result = recordset.addNew(geometry);
			}
			
			recordset.update();
			// This is the record's own geometry object, so after the call the set holds disposed
			// geometries.
			if (geometry != null) {
				geometry.dispose();
			}
			
			// A failed geometry write stops the walk, and the method returns false.
			if(!result){
				break;
			}
			
			// 如果要素集合有字段在目标数据集中没有，为目标数据集新建一个字段
			String fieldName;
			for(int i = 0; i < this.getFieldCount(); i++){
				fieldName = this.getFieldInfos().get(i).getName();
				
				// Only non-system fields are copied, and they are written one at a time with an
				// edit/update pair each.
				if (!this.getFieldInfos().get(i).isSystemField()) {				
					if (recordset.getFieldInfos().indexOf(fieldName) == -1) {
						// When the target lacks a field, the field is added to its dataset and a
						// dynamic recordset is reopened and placed on its last row. The rest of
						// the walk continues on that new recordset.
						DatasetVector dataset = recordset.getDataset();
						dataset.getFieldInfos().add(this.findFieldInfo(fieldName));	
						// Only recordsets opened by this method are tracked in opened and
						// disposed; the caller's recordset is never disposed here.
						if (opened != null) {
							opened.dispose();
						}
						opened = dataset.getRecordset(false, CursorType.DYNAMIC);
						recordset = opened;
						recordset.moveLast();
					};

					recordset.edit();
					result = recordset.setFieldValue(fieldName, getFieldValue(fieldName));
					if(!result){
						if (opened != null) {
							opened.dispose();
						}
						// A failed field write returns immediately, leaving the remaining records
						// unwritten.
						return false;
					}
					recordset.update();
				}
			}
			
			this.moveNext();
		}
		if (opened != null) {
			opened.dispose();
		}
		return result;
	}

	/**
	 * 将一个记录集中的内容复制到当前的记录集中
	 * 
	 * @param recordset
	 *            包含内容的源记录集
	 * @return 复制是否成功
	 */
	public boolean fromRecordset(Recordset recordset) {
		recordset.getRecordCount();
		
		// The constructor refuses null and nothing assigns null later, so this branch is taken and
		// the method returns true unless a call throws.
		if (fieldInfos != null) {
			fieldInfos.clear();
			
			if(!this.records.isEmpty()){
				records.clear();
			}
			
			// 构建字段
			FieldInfos infos = recordset.getFieldInfos();		
			FieldInfo info;
			for (int i = 0; i < infos.getCount(); i++) {
				// The schema is replaced by copies of the source's FieldInfo objects. The same
				// copies then serve as record keys, so name lookups match.
				info = new FieldInfo(infos.get(i));
				fieldInfos.add(info);
			}
			
			//构建要素
			recordset.moveFirst();		
			// Each row takes the source's geometry and every field value read by name. The cursor
			// is not reset afterwards, so moveFirst is needed before reading.
			while(!recordset.isEOF()){
				FeatureRecord record = new FeatureRecord();
				record.setGeometry(recordset.getGeometry());
				
				for(int i = 0; i < fieldInfos.getCount(); i++){
					record.put(fieldInfos.get(i), recordset.getFieldValue(fieldInfos.get(i).getName()));
				}
				
				records.add(record);
				recordset.moveNext();
			}
			
			return true;
		}
		return false;
	}

	/**
	 * A row is a map from FieldInfo to value, plus a geometry kept outside the map.
	 */
	static class FeatureRecord extends Hashtable<FieldInfo, Object> {
		private Geometry geometry = null;

		public FeatureRecord() {
			super();
		}

		public void setGeometry(Geometry value) {
			geometry = value;
		}

		public Geometry getGeometry2() {
			return geometry;
		}

		@Override
		public synchronized boolean equals(Object obj) {
			boolean result = false;
			if (obj == null) {
				return false;
			}

			// Two records are equal when their geometries are both null or equal and their field
			// maps are equal.
			if (geometry != null && ((FeatureRecord) obj).getGeometry2() != null) {

				result = ((FeatureRecord) obj).getGeometry2().equals(geometry);
			}
			if (geometry == null && ((FeatureRecord) obj).getGeometry2() == null) {
				result = true;
			}
			if (result) {
				result = super.equals(obj);
			}
			return result;
		}
	}
}
