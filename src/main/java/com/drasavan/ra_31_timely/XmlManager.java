/*
 * Reads and writes member-related objects as XML files in the app's internal files directory with
 * the Simple XML Persister. The constructor picks the target file from a type name, and the
 * serialize/deserialize pair for the matching class then works on that file, so an instance must
 * be created with the name that matches the methods it will call. The static activity supplies the
 * files directory and string resources and has to be assigned before any instance is constructed.
 */
package com.drasavan.ra_31_timely;

import android.annotation.SuppressLint;

import com.drasavan.ra_31_timely.xmlclass.MemberOption;
import com.drasavan.ra_31_timely.xmlclass.MemberParseSegment;
import com.drasavan.ra_31_timely.xmlclass.MemberType;
import com.drasavan.ra_31_timely.xmlclass.Members;
import com.drasavan.ra_31_timely.xmlclass.MyMakeApp;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.VisitorStrategy;

/**
 * XMLシリアライズ処理クラス
 */
public class XmlManager {

	/**
	 * Every read and write in this class goes through a VisitorStrategy wrapping
	 * RemoveClassAttributeVisitor.
	 */
	private Strategy strategy = new VisitorStrategy(new RemoveClassAttributeVisitor());
	private Serializer serializer = new Persister(strategy);
	private File file;
	
	/**
	 * Shared by all instances; the constructor and setCtxt dereference it, so it must be assigned
	 * first.
	 */
	public static TopActivity activity;
	
	@SuppressLint("DefaultLocale")
	public XmlManager(String typeName) {
		// A null type name skips the lookup and leaves file null without an exception.
		if(typeName != null){

			// Names are compared after lowercasing, so "Members" and "MEMBERS" select the same
			// file.
			if(typeName.toLowerCase().equals("members")){
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member));				
			} else if(typeName.toLowerCase().equals("memberoption")){
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_option));
			} else if(typeName.toLowerCase().equals("membertype")){
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_type));
			} else if(typeName.toLowerCase().equals("memberparsesegment")){
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_parse_segment));
			} else if(typeName.toLowerCase().equals("c.txt")){
			    file = new File(activity.getFilesDir(), activity.getString(R.string.c));			    			    
			}
			if(typeName.toLowerCase().equals("mymakeapp")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_mymakeapp));
			}
			//未定義ファイルタイプ取得
			if(file == null){
				// Any name outside the listed ones leaves file null and is rejected here.
				throw new IllegalArgumentException("File is null.");
			}
		}
	}
	
	/**
	 * MembersクラスをXMLシリアライズする。
	 * @param members
	 * @throws Exception
	 */
	public void serializeMembers(Members members) throws Exception{
		// Write errors propagate to the caller, unlike the reads below, which return null.
		serializer.write(members, file);
	}	
	
	/**
	 * MembersクラスをXMLデシリアライズする。
	 * XMLファイル読み込み後、Membersクラスのインスタンスを返す。
	 * @return
	 * @throws Exception
	 */
	public Members deserializeMembers() throws Exception{

		Members obj = null;

		try {
			// The strict flag makes the read fail when the XML does not fully match the class;
			// that failure, like any other read error, is caught below and the method returns
			// null.
			obj = serializer.read(Members.class, file, true);
		} catch (Exception e) {
			//読み込み失敗時はnullを返す
		}

		return obj;
	}

	/**
	 * MemberOptionクラスをXMLシリアライズする。
	 * @param memberOption
	 * @throws Exception
	 */
	public void serializeMemberOption(MemberOption memberOption) throws Exception{
		serializer.write(memberOption, file);
	}
	
	/**
	 * MemberOptionクラスをXMLデシリアライズする。
	 * XMLファイル読み込み後、MemberOptionクラスのインスタンスを返す。
	 * @return
	 * @throws Exception
	 */
	public MemberOption deserializeMemberOption() throws Exception{

		MemberOption obj = null;

		try {
			obj = serializer.read(MemberOption.class, file, true);			
		} catch (Exception e) {
			//読み込み失敗時はnullを返す
		}

		return obj;
	}
	
	/**
	 * MemberTypeクラスをXMLシリアライズする。
	 * @param memberType
	 * @throws Exception
	 */
	public void serializeMemberType(MemberType memberType) throws Exception{
		serializer.write(memberType, file);
	}
	
	/**
	 * MemberTypeクラスをXMLデシリアライズする。
	 * XMLファイル読み込み後、MemberTypeクラスのインスタンスを返す。
	 * @return
	 * @throws Exception
	 */
	public MemberType deserializeMemberType() throws Exception{

		MemberType obj = null;

		try {
			obj = serializer.read(MemberType.class, file, true);			
		} catch (Exception e) {
			//読み込み失敗時はnullを返す
		}

		return obj;
	}
	
	/**
	 * MemberParseSegmentクラスをXMLシリアライズする。
	 * @param memberParseSegment
	 * @throws Exception
	 */
	public void serializeMemberParseSegment(MemberParseSegment memberParseSegment) throws Exception{
		serializer.write(memberParseSegment, file);
	}	

	/**
	 * MemberParseSegmentクラスをXMLデシリアライズする。
	 * XMLファイル読み込み後、MemberParseSegmentクラスのインスタンスを返す。
	 * @return
	 * @throws Exception
	 */
	public MemberParseSegment deserializeMemberParseSegment() throws Exception{

		MemberParseSegment obj = null;

		try {
			obj = serializer.read(MemberParseSegment.class, file, true);			
		} catch (Exception e) {
			//読み込み失敗時はnullを返す
		}

		return obj;
	}

	public void serializeMyMakeApp(MyMakeApp myMakeApp) throws Exception {
		serializer.write(myMakeApp, file);
	}

	public MyMakeApp deserializeMyMakeApp() throws Exception {
		MyMakeApp obj = null;

		try {
			obj = serializer.read(MyMakeApp.class, file, true);			
		} catch (Exception e) {
			//読み込み失敗時はnullを返す
		}

		return obj;
	}

	public void setCtxt(Members memData){
		String mem_id = "";
		
		// A null id and an empty id both lead to an empty string being written.
		if(memData.getId() == null){
			mem_id = "";				
		} else {
			if(!memData.getId().equals("")){
				mem_id = memData.getId();
			}
		}

		FileManager fm = new FileManager(activity); 
		// Writes to the file named by R.string.c through FileManager rather than to this
		// instance's file, so it works whatever type name the instance was given.
		fm.setStringToText(mem_id, activity.getString(R.string.c));
	}

}
