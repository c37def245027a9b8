/*
 * Describes a stroke as a width, a stroke colour, a fill colour, an enabled flag and an optional
 * BinderParcel. Every field is final. To change one, copy the style into a Builder, set the new
 * width or flag, and build a new style. writeToParcel emits the values as field ids 2 to 6, the
 * same ids StyleCreator reads back.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import parceling.BaseParcelable;
import parceling.ParcelWriter;

public final class StrokeStyle extends BaseParcelable
{
    /**
     * Only width and enabled have setters. The colours and the binder always come from the style
     * the builder was copied from.
     */
    public static final class Builder
    {

        /**
         * Each call makes a new StrokeStyle from the builder's current fields, so one builder can
         * produce several variants.
         */
        public StrokeStyle build()
        {
            return new StrokeStyle(width, strokeColor, fillColor, enabled, binder);
        }

        public final Builder setEnabled(boolean flag)
        {
            enabled = flag;
            return this;
        }

        public final Builder setWidth(float value)
        {
            width = value;
            return this;
        }

        public BinderParcel binder;
        public boolean enabled;
        public int fillColor;
        public int strokeColor;
        public float width;

        /**
         * The pair holds two non-null boxed ints taken from int fields, so unboxing them here
         * cannot fail. first is the stroke colour and second is the fill colour.
         */
        public Builder(StrokeStyle style)
        {
            width = style.getWidth();
            Pair<Integer, Integer> pair = style.getColors();
            strokeColor = pair.first;
            fillColor = pair.second;
            enabled = style.isEnabled();
            binder = style.getBinder();
        }
    }


    public StrokeStyle(float width, int strokeColor, int fillColor, boolean enabled, BinderParcel binder)
    {
        this.width = width;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.enabled = enabled;
        this.binder = binder;
    }

    public BinderParcel getBinder()
    {
        return binder;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public final float getWidth()
    {
        return width;
    }

    /**
     * Each call builds a new Pair, boxing strokeColor as first and fillColor as second.
     */
    public final Pair<Integer, Integer> getColors()
    {
        return new Pair<>(strokeColor, fillColor);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // The field ids written here must match the case labels in StyleCreator, or values would
        // be read into the wrong fields.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeFloat(parcel, 2, width);
        ParcelWriter.writeInt(parcel, 3, strokeColor);
        ParcelWriter.writeInt(parcel, 4, fillColor);
        ParcelWriter.writeBoolean(parcel, 5, isEnabled());
        // The flags are passed on to the nested binder parcelable.
        ParcelWriter.writeParcelable(parcel, 6, getBinder(), flags, false);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<StrokeStyle> CREATOR = new StyleCreator();
    public final BinderParcel binder;
    public final boolean enabled;
    public final int fillColor;
    public final int strokeColor;
    public final float width;

}
