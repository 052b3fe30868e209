/*
 * Holds one business listing as strings, plus an optional bitmap and a list of phone strings. Most
 * string fields start as "" and their setters ignore null, so a later null never clears an earlier
 * value. The fields from totalPhones down start as null, and their setters store whatever they are
 * given. setDistance reformats its input before storing it, and toString returns only the name.
 */
package com.pellelix.pojos;

import android.graphics.Bitmap;

import java.util.List;

public class Advertise {
	


	public static final String ID="id";
	public static final String NAME="name";
	public static final String COMMERCIAL_NAME="commercialName";
	public static final String LATITUD="latitude";
	public static final String LONGITUD="longitude";
	public static final String EMAIL="email";
	public static final String COMP_ID="compId";
	public static final String BRANCH_ID="branchId";
	public static final String HAS_BRANCHES="moreBranches";
	public static final String CITY_NAME="cityName";
	public static final String RAITING="rating";
	public static final String DISTANCE="distance";
	
	/**
	 * These fields default to "" and their setters skip null. Their getters therefore never return
	 * null, which is why callers such as the list adapter can call isEmpty() on getLogo() without
	 * a null check.
	 */
	private String id = "";
	private String name = "";
	private String commercialName = "";
	private String latitud = "";
	private String longitud = "";
	private String email = "";
	private String compId="";
	private String branchId="";
	private String web= "";
	private String lema= "";
	private String logo= "";
	private String llameGratis= "";
	private String fotos= "";
	private String direccion= "";
	private String mainPhone= "";
	private String secundaryPhone= "";
	private String domicilioPhone= "";
	/**
	 * From here on, fields start as null and are assigned without a null check. Callers must test
	 * getDistance(), getHasBranches(), getTotalPhones() and the other getters for these fields
	 * against null.
	 */
	private List<String> totalPhones;
	private Bitmap imagen = null;
	private String distance;
	private String raiting;
	private String hasBranches;
	private String cityName;
	private String countryId;
	
	
	public String getId(){
		return id;
	}
	public void setId(String id){
		// A null argument leaves the old value in place, so this setter cannot reset the field.
		// Pass "" to clear it.
		if(id!=null)
			this.id = id;
	}
	public String getName(){
		return this.name;
	}
	public void setName(String name){
		if(name !=null)
			this.name=name;
	}
	public String getLatitud(){
		return latitud;
	}
	public void setLatitud(String latitud){
		if(latitud!=null)
			this.latitud=latitud;
	}
	public String getLongitud(){
		return longitud;
	}
	public void setLongitud(String longitud){
		if(longitud!=null)
			this.longitud=longitud;
	}
	public String getEmail(){
		return email;
	}
	public void setEmail(String email){
		if(email!=null)
			this.email=email;
	}
	public String getWeb(){
		return web;
	}
	public void setWeb(String web){
		if(web!=null)
			this.web=web;
	}
	public String getLema(){
		return lema;
	}
	public void setLema(String lema){
		if(lema!=null)
			this.lema=lema;
	}
	public String getLogo(){
		return logo;
	}
	public void setLogo(String logo){
		if(logo !=null)
			this.logo = logo;
	}
	public String getLlameGratis(){
		return llameGratis;
	}
	public void setLlameGratis(String llameGratis){
		if(llameGratis!=null)
			this.llameGratis=llameGratis;
	}
	public String getFotos(){
		return fotos;
	}
	public void setFotos(String fotos){
		if(fotos !=null)
			this.fotos=fotos;
	}
	
	public String getMainPhone(){
		return mainPhone;
	}
	public void setMainPhone(String mainPhone){
		if(mainPhone !=null)
			this.mainPhone=mainPhone;
	}
	public String getSecundaryPhone(){
		return secundaryPhone;
	}
	public void setSecundaryPhone(String secondPhone){
		if(secondPhone !=null)
			this.secundaryPhone=secondPhone;
	}
	public String getDomicilioPhone(){
		return domicilioPhone;
	}
	public void setDomicilioPhone(String domicilioPhone){
		if(domicilioPhone !=null)
			this.domicilioPhone=domicilioPhone;
	}
	public String getDireccion(){
		return this.direccion;
	}
	public void setDireccion(String direccion){
		if(direccion !=null)
			this.direccion=direccion;
	}
	
	/**
	 * @return  Devuelve la imagen del anuncio;
	 */
	public Bitmap getImagen(){
		return imagen;
	}
	/**
	 * @param imagen  Cambia el valor de la imagen del anuncio.
	 */
	public void setImagen(Bitmap imagen){
		// Unlike the string setters above, null is stored here, so a listing can lose its image.
		this.imagen=imagen;
	}
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		// distance must not be null, because equals is called on it. A non-empty value is wrapped
		// on every call, so pass the bare number: "3.2" is stored as "a 3.2 Km", while "" is
		// stored unchanged.
		if(!distance.equals("")){
			distance = "a "+distance+" Km";
		}
			
		this.distance = distance;
	}
	
	/**
	 * Code that displays an Advertise through toString shows the name field, not the commercial
	 * name.
	 */
	public String toString(){
		return name;
	}
	/**
	 * This setter and the ones after it store null as given, with no guard.
	 */
	public void setRaiting(String raiting) {
		this.raiting = raiting;
	}
	public String getRaiting() {
		return raiting;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getCompId() {
		return compId;
	}
	public void setTotalPhones(List<String> phones) {
		// The caller's list object itself is kept, so later changes to that list show through
		// getTotalPhones().
		this.totalPhones = phones;
	}
	public List<String> getTotalPhones() {
		return totalPhones;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
	public String getCommercialName() {
		return commercialName;
	}
	public void setHasBranches(String hasBranches) {
		this.hasBranches = hasBranches;
	}
	public String getHasBranches() {
		return hasBranches;
	}
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}
	public String getBranchId() {
		return branchId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getCountryId() {
		return countryId;
	}

}
