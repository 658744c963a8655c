/*
 * Process-wide holder of the values an ad request carries: one shared instance is written through
 * setters and read through getters, with no checks or defaults, so every field stays null until it
 * is set. The fields are volatile, so a value set on a worker thread is seen by the main thread
 * without locking, though fields set one after another are not published as a group.
 */
package com.gartetec.ads.model;

import android.location.Location;

/**
 * What the ad requests tell about this app and device. Filled from a worker thread.
 */
public class TargetData {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final TargetData instance = new TargetData();

	private volatile String appId, uuid, udid, isLat, did, osv, model, carrierCode, ip, os, version, density,
			phoneNumber;
	private volatile Location location;

	public static TargetData getInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getIsLat() {
		return isLat;
	}

	public void setIsLat(String isLat) {
		this.isLat = isLat;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getOsv() {
		return osv;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCarrierCode() {
		return carrierCode;
	}

	public void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * WSBannerAd takes a non-null os as the sign that the targeting data is already gathered and
	 * then loads at once.
	 */
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
