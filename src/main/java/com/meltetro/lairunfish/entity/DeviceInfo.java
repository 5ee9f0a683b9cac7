/*
 * Holds one device record as flat int, double and String fields that serve two purposes at once.
 * The xUtils table and column annotations map each instance to a row of deviceInfoTab, with id as
 * the key column. The Parcelable half writes every field to a Parcel in writeToParcel and rebuilds
 * the object in the Parcel constructor, reached through CREATOR, so instances can travel between
 * Android components. Those two methods share one fixed field sequence. The getters and setters
 * only expose the fields, with no checks or side effects.
 */
package com.meltetro.lairunfish.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name is fixed here, so renaming the class does not move stored rows to a new table;
 * each field annotated below becomes a column with the given name.
 */
@Table(name = "deviceInfoTab")
public class DeviceInfo implements Parcelable {

	/**
	 * isId marks this as the table's key column, which the database layer uses to tell rows apart;
	 * it stays 0 on a new instance until it is set or loaded.
	 */
	@Column(name = "id", isId = true)
	private int id;

	@Column(name = "do_voltage")
	private int do_voltage;

	@Column(name = "module_index")
	private int module_index;

	/**
	 * Unlike the int columns, this is a double, so fractional values such as 0.25 survive both the
	 * database and the Parcel round trip.
	 */
	@Column(name = "ammonia_nitrogen")
	private double ammonia_nitrogen;

	/**
	 * String columns may hold null; Parcel writeString and readString carry null through, so a
	 * null here is still null after unparceling.
	 */
	@Column(name = "customer_alert_input_status")
	private String customer_alert_input_status;

	@Column(name = "dtu_number")
	private String dtu_number;

	/**
	 * The oxyty1 and oxyty2 limit columns are separate doubles, and nothing in this class checks
	 * that the lower, upper and high limits are in any order.
	 */
	@Column(name = "oxyty1_upper_limit")
	private double oxyty1_upper_limit;

	@Column(name = "oxyty")
	private double oxyty;
	@Column(name = "feeder_status")
	private int feeder_status;

	@Column(name = "feeder1_status")
	private int feeder1_status;

	@Column(name = "dtu_alert_status")
	private String dtu_alert_status;

	@Column(name = "salinity")
	private double salinity;

	@Column(name = "oxyty1_high_limit")
	private double oxyty1_high_limit;

	@Column(name = "module_alert_level")
	private int module_alert_level;

	@Column(name = "pump_current")
	private int pump_current;

	@Column(name = "customer_alert_output_status")
	private String customer_alert_output_status;

	@Column(name = "module_alert_status")
	private int module_alert_status;

	/**
	 * Time-named columns like this one are kept as raw String; nothing here parses or compares
	 * them, so their format is whatever the writer supplied.
	 */
	@Column(name = "last_update")
	private String last_update;

	@Column(name = "oxyty1_lower_limit")
	private double oxyty1_lower_limit;

	@Column(name = "break_time")
	private String break_time;

	/**
	 * Kept as an int rather than a boolean, so any integer value can be stored and parcelled; this
	 * class places no limit on it.
	 */
	@Column(name = "is_connected")
	private int is_connected;

	@Column(name = "aerator1_status")
	private int aerator1_status;

	@Column(name = "leakage_current")
	private int leakage_current;

	@Column(name = "water_temperature")
	private double water_temperature;

	@Column(name = "customer_lighting_status")
	private String customer_lighting_status;

	@Column(name = "aerator2_status")
	private int aerator2_status;

	@Column(name = "oxyty2_upper_limit")
	private double oxyty2_upper_limit;

	@Column(name = "supply_voltage")
	private int supply_voltage;

	@Column(name = "oxyty2_lower_limit")
	private double oxyty2_lower_limit;

	@Column(name = "aerator_type")
	private int aerator_type;

	@Column(name = "module_count")
	private int module_count;

	@Column(name = "module_id")
	private int module_id;

	@Column(name = "oxyty2_high_limit")
	private double oxyty2_high_limit;

	@Column(name = "create_time")
	private String create_time;

	@Column(name = "nitrite")
	private double nitrite;

	@Column(name = "feeder_type")
	private int feeder_type;

	@Column(name = "comment")
	private String comment;

	@Column(name = "ph")
	private double ph;

	@Column(name = "connected_module_count")
	private int connected_module_count;

	@Column(name = "module_alert_number")
	private int module_alert_number;

	@Column(name = "customer_infrared_status")
	private String customer_infrared_status;

	@Column(name = "aerator_status")
	private int aerator_status;

	/**
	 * Leaves every int and double at 0 and every String at null until setters or a database load
	 * fill them in.
	 */
	public DeviceInfo() {
	}

	/**
	 * Parcel data carries no field names, so this constructor reads values in exactly the order
	 * writeToParcel writes them; one read out of turn, such as a readInt where a double was
	 * written, shifts every later field onto the wrong data.
	 */
	protected DeviceInfo(Parcel in) {
		id = in.readInt();
		do_voltage = in.readInt();
		module_index = in.readInt();
		ammonia_nitrogen = in.readDouble();
		customer_alert_input_status = in.readString();
		dtu_number = in.readString();
		oxyty1_upper_limit = in.readDouble();
		oxyty = in.readDouble();
		feeder_status = in.readInt();
		feeder1_status = in.readInt();

		// Each read must keep the same position as its write in writeToParcel; a field added to
		// the class needs a matching write and read at the same spot in both.
		dtu_alert_status = in.readString();
		salinity = in.readDouble();
		oxyty1_high_limit = in.readDouble();
		module_alert_level = in.readInt();
		pump_current = in.readInt();
		customer_alert_output_status = in.readString();
		module_alert_status = in.readInt();
		last_update = in.readString();
		oxyty1_lower_limit = in.readDouble();
		break_time = in.readString();
		is_connected = in.readInt();

		aerator1_status = in.readInt();
		leakage_current = in.readInt();
		water_temperature = in.readDouble();
		customer_lighting_status = in.readString();
		aerator2_status = in.readInt();
		oxyty2_upper_limit = in.readDouble();
		supply_voltage = in.readInt();
		oxyty2_lower_limit = in.readDouble();
		aerator_type = in.readInt();
		module_count = in.readInt();

		module_id = in.readInt();
		oxyty2_high_limit = in.readDouble();
		create_time = in.readString();
		nitrite = in.readDouble();
		feeder_type = in.readInt();
		comment = in.readString();
		ph = in.readDouble();

		// These are the final reads; after aerator_status the Parcel position is past this object,
		// ready for whatever the caller wrote next.
		connected_module_count = in.readInt();
		module_alert_number = in.readInt();
		customer_infrared_status = in.readString();
		aerator_status = in.readInt();
	}

	/**
	 * Android uses CREATOR to unparcel DeviceInfo values, for example from an Intent extra;
	 * createFromParcel hands the work to the Parcel constructor above.
	 */
	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		// Only allocates an array of the requested size with every slot null; when a typed array
		// is read, the Parcel fills each slot through createFromParcel.
		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	/**
	 * From here on, getters and setters are plain field access with no validation, so a value such
	 * as -5 for a count is stored and parcelled as given.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDo_voltage() {
		return do_voltage;
	}

	public void setDo_voltage(int do_voltage) {
		this.do_voltage = do_voltage;
	}

	public int getModule_index() {
		return module_index;
	}

	public void setModule_index(int module_index) {
		this.module_index = module_index;
	}

	public double getAmmonia_nitrogen() {
		return ammonia_nitrogen;
	}

	public void setAmmonia_nitrogen(double ammonia_nitrogen) {
		this.ammonia_nitrogen = ammonia_nitrogen;
	}

	public String getCustomer_alert_input_status() {
		return customer_alert_input_status;
	}

	public void setCustomer_alert_input_status(String customer_alert_input_status) {
		this.customer_alert_input_status = customer_alert_input_status;
	}

	public String getDtu_number() {
		return dtu_number;
	}

	public void setDtu_number(String dtu_number) {
		this.dtu_number = dtu_number;
	}

	public double getOxyty1_upper_limit() {
		return oxyty1_upper_limit;
	}

	public void setOxyty1_upper_limit(double oxyty1_upper_limit) {
		this.oxyty1_upper_limit = oxyty1_upper_limit;
	}

	public double getOxyty() {
		return oxyty;
	}

	public void setOxyty(double oxyty) {
		this.oxyty = oxyty;
	}

	public int getFeeder_status() {
		return feeder_status;
	}

	public void setFeeder_status(int feeder_status) {
		this.feeder_status = feeder_status;
	}

	public int getFeeder1_status() {
		return feeder1_status;
	}

	public void setFeeder1_status(int feeder1_status) {
		this.feeder1_status = feeder1_status;
	}

	public String getDtu_alert_status() {
		return dtu_alert_status;
	}

	public void setDtu_alert_status(String dtu_alert_status) {
		this.dtu_alert_status = dtu_alert_status;
	}

	public double getSalinity() {
		return salinity;
	}

	public void setSalinity(double salinity) {
		this.salinity = salinity;
	}

	public double getOxyty1_high_limit() {
		return oxyty1_high_limit;
	}

	public void setOxyty1_high_limit(double oxyty1_high_limit) {
		this.oxyty1_high_limit = oxyty1_high_limit;
	}

	public int getModule_alert_level() {
		return module_alert_level;
	}

	public void setModule_alert_level(int module_alert_level) {
		this.module_alert_level = module_alert_level;
	}

	public int getPump_current() {
		return pump_current;
	}

	public void setPump_current(int pump_current) {
		this.pump_current = pump_current;
	}

	public String getCustomer_alert_output_status() {
		return customer_alert_output_status;
	}

	public void setCustomer_alert_output_status(String customer_alert_output_status) {
		this.customer_alert_output_status = customer_alert_output_status;
	}

	public int getModule_alert_status() {
		return module_alert_status;
	}

	public void setModule_alert_status(int module_alert_status) {
		this.module_alert_status = module_alert_status;
	}

	public String getLast_update() {
		return last_update;
	}

	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}

	public double getOxyty1_lower_limit() {
		return oxyty1_lower_limit;
	}

	public void setOxyty1_lower_limit(double oxyty1_lower_limit) {
		this.oxyty1_lower_limit = oxyty1_lower_limit;
	}

	public String getBreak_time() {
		return break_time;
	}

	public void setBreak_time(String break_time) {
		this.break_time = break_time;
	}

	/**
	 * Returns the stored int unchanged; nothing here maps it to true or false, so callers decide
	 * which values mean connected.
	 */
	public int getIs_connected() {
		return is_connected;
	}

	public void setIs_connected(int is_connected) {
		this.is_connected = is_connected;
	}

	public int getAerator1_status() {
		return aerator1_status;
	}

	public void setAerator1_status(int aerator1_status) {
		this.aerator1_status = aerator1_status;
	}

	public int getLeakage_current() {
		return leakage_current;
	}

	public void setLeakage_current(int leakage_current) {
		this.leakage_current = leakage_current;
	}

	public double getWater_temperature() {
		return water_temperature;
	}

	public void setWater_temperature(double water_temperature) {
		this.water_temperature = water_temperature;
	}

	public String getCustomer_lighting_status() {
		return customer_lighting_status;
	}

	public void setCustomer_lighting_status(String customer_lighting_status) {
		this.customer_lighting_status = customer_lighting_status;
	}

	public int getAerator2_status() {
		return aerator2_status;
	}

	public void setAerator2_status(int aerator2_status) {
		this.aerator2_status = aerator2_status;
	}

	public double getOxyty2_upper_limit() {
		return oxyty2_upper_limit;
	}

	public void setOxyty2_upper_limit(double oxyty2_upper_limit) {
		this.oxyty2_upper_limit = oxyty2_upper_limit;
	}

	public int getSupply_voltage() {
		return supply_voltage;
	}

	public void setSupply_voltage(int supply_voltage) {
		this.supply_voltage = supply_voltage;
	}

	public double getOxyty2_lower_limit() {
		return oxyty2_lower_limit;
	}

	public void setOxyty2_lower_limit(double oxyty2_lower_limit) {
		this.oxyty2_lower_limit = oxyty2_lower_limit;
	}

	public int getAerator_type() {
		return aerator_type;
	}

	public void setAerator_type(int aerator_type) {
		this.aerator_type = aerator_type;
	}

	public int getModule_count() {
		return module_count;
	}

	public void setModule_count(int module_count) {
		this.module_count = module_count;
	}

	public int getModule_id() {
		return module_id;
	}

	public void setModule_id(int module_id) {
		this.module_id = module_id;
	}

	public double getOxyty2_high_limit() {
		return oxyty2_high_limit;
	}

	public void setOxyty2_high_limit(double oxyty2_high_limit) {
		this.oxyty2_high_limit = oxyty2_high_limit;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public double getNitrite() {
		return nitrite;
	}

	public void setNitrite(double nitrite) {
		this.nitrite = nitrite;
	}

	public int getFeeder_type() {
		return feeder_type;
	}

	public void setFeeder_type(int feeder_type) {
		this.feeder_type = feeder_type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getPh() {
		return ph;
	}

	public void setPh(double ph) {
		this.ph = ph;
	}

	public int getConnected_module_count() {
		return connected_module_count;
	}

	public void setConnected_module_count(int connected_module_count) {
		this.connected_module_count = connected_module_count;
	}

	public int getModule_alert_number() {
		return module_alert_number;
	}

	public void setModule_alert_number(int module_alert_number) {
		this.module_alert_number = module_alert_number;
	}

	public String getCustomer_infrared_status() {
		return customer_infrared_status;
	}

	public void setCustomer_infrared_status(String customer_infrared_status) {
		this.customer_infrared_status = customer_infrared_status;
	}

	public int getAerator_status() {
		return aerator_status;
	}

	/**
	 * This is the last accessor pair; like the others, it changes only this in-memory object, and
	 * nothing here writes to the table.
	 */
	public void setAerator_status(int aerator_status) {
		this.aerator_status = aerator_status;
	}

	/**
	 * Joins every field into one line for logging; String fields are wrapped in single quotes, so
	 * a null one prints as 'null', and doubles use Java's default form, for example 7.0 rather
	 * than 7.
	 */
	@Override
	public String toString() {
		return "DeviceInfo{" +
				"id=" + id +
				", do_voltage=" + do_voltage +
				", module_index=" + module_index +
				", ammonia_nitrogen=" + ammonia_nitrogen +
				", customer_alert_input_status='" + customer_alert_input_status + '\'' +
				", dtu_number='" + dtu_number + '\'' +
				", oxyty1_upper_limit=" + oxyty1_upper_limit +
				", oxyty=" + oxyty +
				", feeder_status=" + feeder_status +
				", feeder1_status=" + feeder1_status +
				", dtu_alert_status='" + dtu_alert_status + '\'' +
				", salinity=" + salinity +
				", oxyty1_high_limit=" + oxyty1_high_limit +
				", module_alert_level=" + module_alert_level +
				", pump_current=" + pump_current +
				", customer_alert_output_status='" + customer_alert_output_status + '\'' +
				", module_alert_status=" + module_alert_status +
				", last_update='" + last_update + '\'' +
				", oxyty1_lower_limit=" + oxyty1_lower_limit +
				", break_time='" + break_time + '\'' +
				", is_connected=" + is_connected +
				", aerator1_status=" + aerator1_status +
				", leakage_current=" + leakage_current +
				", water_temperature=" + water_temperature +
				", customer_lighting_status='" + customer_lighting_status + '\'' +
				", aerator2_status=" + aerator2_status +
				", oxyty2_upper_limit=" + oxyty2_upper_limit +
				", supply_voltage=" + supply_voltage +
				", oxyty2_lower_limit=" + oxyty2_lower_limit +
				", aerator_type=" + aerator_type +
				", module_count=" + module_count +
				", module_id=" + module_id +
				", oxyty2_high_limit=" + oxyty2_high_limit +
				", create_time='" + create_time + '\'' +
				", nitrite=" + nitrite +
				", feeder_type=" + feeder_type +
				", comment='" + comment + '\'' +
				", ph=" + ph +
				", connected_module_count=" + connected_module_count +
				", module_alert_number=" + module_alert_number +
				", customer_infrared_status='" + customer_infrared_status + '\'' +
				", aerator_status=" + aerator_status +
				'}';
	}

	/**
	 * Returns 0 because no field written here is a file descriptor, and the bits Android reads
	 * from this method only flag descriptors in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them; the flags argument is
	 * ignored, so the output is the same whether or not the object is a return value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		dest.writeInt(do_voltage);
		dest.writeInt(module_index);
		dest.writeDouble(ammonia_nitrogen);
		dest.writeString(customer_alert_input_status);
		dest.writeString(dtu_number);
		dest.writeDouble(oxyty1_upper_limit);
		dest.writeDouble(oxyty);
		dest.writeInt(feeder_status);
		dest.writeInt(feeder1_status);

		// A Parcel stores an int in four bytes and a double in eight, so changing a writeDouble to
		// writeInt here without changing the read side misaligns every value after it.
		dest.writeString(dtu_alert_status);
		dest.writeDouble(salinity);
		dest.writeDouble(oxyty1_high_limit);
		dest.writeInt(module_alert_level);
		dest.writeInt(pump_current);
		dest.writeString( customer_alert_output_status);
		dest.writeInt(module_alert_status);
		dest.writeString( last_update);
		dest.writeDouble( oxyty1_lower_limit);
		dest.writeString( break_time);
		dest.writeInt(is_connected);

		dest.writeInt(aerator1_status);
		dest.writeInt(leakage_current);
		dest.writeDouble(water_temperature);
		dest.writeString( customer_lighting_status);
		dest.writeInt( aerator2_status);
		dest.writeDouble( oxyty2_upper_limit);
		dest.writeInt(supply_voltage);
		dest.writeDouble( oxyty2_lower_limit);
		dest.writeInt(aerator_type);
		dest.writeInt(module_count);

		// module_id and module_index are separate columns, each written and read on its own, so
		// changing one never affects the other.
		dest.writeInt(module_id);
		dest.writeDouble( oxyty2_high_limit);
		dest.writeString( create_time);
		dest.writeDouble(nitrite);
		dest.writeInt(feeder_type);
		dest.writeString( comment);
		dest.writeDouble(ph);

		// These four writes end the parcel; any field appended after aerator_status must also be
		// read last in the constructor, after its readInt.
		dest.writeInt(connected_module_count);
		dest.writeInt(module_alert_number);
		dest.writeString( customer_infrared_status);
		dest.writeInt(aerator_status);
	}

}
