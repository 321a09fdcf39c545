/*
 * Holds one journal row as plain fields behind getters and setters, where many accessors are
 * aliases of one field. getFolder reads dateId; getStatus, getMediaFolder and getSubFolder read
 * type; getSeconds and getDate read timestamp; and getCat, getCategory, getCategoryName and
 * getCategoryId all read cat. Writing through any alias changes what every other alias of that
 * field returns. setAddress(Address) fills the address text and coordinates together from a picked
 * place.
 */
package app.model;

import android.location.Address;

import java.io.Serializable;

/**
 * A row of journals. type holds a one-character status code or the media subfolder name.
 * status is the int status of a task row when a Journal carries one (UNION queries).
 */
public class Journal implements Serializable {

	private long id;
	private long eid;
	private String dateId;
	private String type;
	private String title;
	private String text;
	private String time;		// "HH:mm"
	private long timestamp;
	private String address;
	private double latitude;
	private double longitude;
	private String cat;
	public int status;

	public Journal() {
	}

	public Journal(String dateId) {
		this.dateId = dateId;
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getEid() { return eid; }
	public void setEid(long eid) { this.eid = eid; }
	public String getDateId() { return dateId; }
	public void setDateId(String dateId) { this.dateId = dateId; }
	public String getFolder() { return dateId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getStatus() { return type; }
	public String getMediaFolder() { return type; }
	public String getSubFolder() { return type; }
	public void setSubFolder(String type) { this.type = type; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getBody() { return text; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getTimeLabel() { return time; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public void setDateTime(long timestamp) { this.timestamp = timestamp; }
	public long getSeconds() { return timestamp; }
	public long getDate() { return timestamp; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getLocation() { return address; }
	/**
	 * An address that is only whitespace counts as no location.
	 */
	public boolean hasLocation() { return address != null && address.trim().length() > 0; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public String getCat() { return cat; }
	public void setCat(String cat) { this.cat = cat; }
	public void setCategory(String cat) { this.cat = cat; }
	public String getCategory() { return cat; }
	public String getCategoryName() { return cat; }
	public String getCategoryId() { return cat; }

	/**
	 * A picked place: its address lines joined as WriteJournalFragment shows them, and its
	 * coordinates. null (the location was emptied) clears them.
	 */
	public void setAddress(Address place) {
		// A null place clears the address to null and sets both coordinates to 0.
		if (place == null) {
			address = null;
			latitude = longitude = 0;
			return;
		}
		// Each address line is followed by one space, so the lines "A" and "B" give "A B " with a
		// trailing space. A place with no lines has a maximum index of -1, so the loop is skipped
		// and address becomes "".
		String s = "";
		for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
			s += place.getAddressLine(i) + " ";
		}
		address = s;
		// A coordinate the place lacks keeps its previous value, so it may still belong to an
		// earlier place.
		if (place.hasLatitude()) latitude = place.getLatitude();
		if (place.hasLongitude()) longitude = place.getLongitude();
	}
}
