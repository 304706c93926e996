/*
 * Holds one page of POI search results: the total number of matches and the rows of this page. The
 * page has only getters. Each row is Parcelable, so a row can be passed through a Parcel, for
 * example in an Intent, and rebuilt on the other side.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of POI search results as the feature service returns it: the total and the rows.
 */
public class PoiInfo {

    private int total;
    /**
     * Holds only this page's rows, while total counts every match.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Parcelable {

        private String NAME;
        private String ADDRESS;
        /**
         * SMX and SMY stay 0.0 until they are set.
         */
        private double SMX;
        private double SMY;
        private String TEL;

        public RowsBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: NAME, ADDRESS, SMX,
         * SMY, TEL. Changing the order in one place without the other mixes up the values. Strings
         * may come back null.
         */
        protected RowsBean(Parcel in) {
            NAME = in.readString();
            ADDRESS = in.readString();
            SMX = in.readDouble();
            SMY = in.readDouble();
            TEL = in.readString();
        }

        /**
         * Parcelable needs this static CREATOR to rebuild rows and arrays of rows from a Parcel.
         */
        public static final Creator<RowsBean> CREATOR = new Creator<RowsBean>() {
            @Override
            public RowsBean createFromParcel(Parcel in) {
                return new RowsBean(in);
            }

            @Override
            public RowsBean[] newArray(int size) {
                // The array's slots start out null.
                return new RowsBean[size];
            }
        };

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getADDRESS() {
            return ADDRESS;
        }

        public void setADDRESS(String ADDRESS) {
            this.ADDRESS = ADDRESS;
        }

        public double getSMX() {
            return SMX;
        }

        public void setSMX(double SMX) {
            this.SMX = SMX;
        }

        public double getSMY() {
            return SMY;
        }

        public void setSMY(double SMY) {
            this.SMY = SMY;
        }

        public void setTEL(String TEL) {
            this.TEL = TEL;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor above.
            dest.writeString(NAME);
            dest.writeString(ADDRESS);
            dest.writeDouble(SMX);
            dest.writeDouble(SMY);
            dest.writeString(TEL);
        }
    }
}
