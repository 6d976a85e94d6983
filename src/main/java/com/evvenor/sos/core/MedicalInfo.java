/*
 * Holds five free-text medical fields and renders them for three outputs. toString joins the raw
 * values with no separators. formatAsEmail writes the parent's content first, then a starred
 * heading and one labelled line per field. formatAsSms writes the parent's content first, then the
 * blood group and an optional BP line. Both format methods write to the caller's stream, so the
 * parent's section and this one end up together in one message.
 */
package com.evvenor.sos.core;

import com.evvenor.sos.AppUtills;

import java.io.IOException;
import java.io.OutputStream;

public class MedicalInfo extends Information {
	private String blood_group;
	private String allergies;
	private String bp;
	private String diabetic_info;
	private String others_medical_info;
	
	 public String getBlood_group() {
	        return blood_group;
	 }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public String getDiabetic_info() {
        return diabetic_info;
    }

    public void setDiabetic_info(String diabetic_info) {
        this.diabetic_info = diabetic_info;
    }

    public String getOthers_medical_info() {
        return others_medical_info;
    }

    public void setOthers_medical_info(String others_medical_info) {
        this.others_medical_info = others_medical_info;
    }
	    
	@Override
	public String toString() {
		StringBuilder builder=new StringBuilder();
		// StringBuilder appends a null field as the text "null", so blood group "O+" with null
		// allergies yields "O+null…".
		builder.append(blood_group);
		builder.append(allergies);
		builder.append(bp);
		builder.append(diabetic_info);
		builder.append(others_medical_info);
		return builder.toString();
	}
	@Override
	public void formatAsEmail(OutputStream outputStream) throws IOException {
		// The parent writes first, so the medical section follows the general information in the
		// same stream.
		super.formatAsEmail(outputStream);
		StringBuilder builder=new StringBuilder();
		
		// The heading is wrapped in asterisks and set on its own line, e.g. "\n*Medical
		// Information:*\n".
		builder.append("\n");
		builder.append("*");
		builder.append("Medical Information");
		builder.append(":*");
		builder.append("\n");
		
		appendEmailData(builder, "Blood Group", blood_group);
		appendEmailData(builder, "Allergies", allergies);
		appendEmailData(builder, "BP", bp);
		appendEmailData(builder, "Diabetic", diabetic_info);
		appendEmailData(builder, "Others", others_medical_info);
		
		// getBytes() encodes with the platform default charset.
		outputStream.write(builder.toString().getBytes());
	}

    @Override
    public void formatAsSms(OutputStream outputStream) throws IOException {
        super.formatAsSms(outputStream);
        StringBuilder builder=new StringBuilder();
        // The blood group line is written even when the field is empty or null (null prints as
        // "null"), while BP is added only when AppUtills.isEmptyString reports it non-empty.
        builder.append(blood_group);
        builder.append('\n');
        if(!AppUtills.isEmptyString(bp)) {
            builder.append("BP :");
            builder.append(bp);
            builder.append('\n');
        }
        outputStream.write(builder.toString().getBytes());
    }
}
