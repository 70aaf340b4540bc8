/*
 * Adapter that fills each directory-listing row from a list of DirEntry values. It can also use a
 * parallel list of Item thumbnails, matched by the same position. getView reuses rows through a
 * ViewHolder and writes the HTML-formatted name. It then shows one of four images: a folder icon,
 * a cached thumbnail, a thumbnail loaded in the background by PictureLoader, or a file-type icon.
 * The current row's holder is kept in a field that showIcon reads, so showIcon only works during
 * getView. Tapping the row's image opens the picture viewer, an audio player dialog, or the file
 * itself.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DirectoryArrayAdapter extends ArrayAdapter<DirEntry>
{
    private final Activity context;
    /**
     * The same list is handed to the super constructor; position in getView indexes both this list
     * and thumbnails.
     */
    private final ArrayList<DirEntry> values;
    /**
     * May be null or shorter than values; each use checks the bounds first, and entries past its
     * end get a file-type icon.
     */
    private final ArrayList<Item> thumbnails;
    /**
     * Holder of the row being bound; reassigned at the start of each getView and read afterwards
     * by showIcon.
     */
    private ViewHolder holder;
    /**
     * Right margin in pixels for tablets: 46 scaled by MainActivity.density, so a density of 2.0
     * gives 92.
     */
    private int margin;

    public DirectoryArrayAdapter(Context context, int resource, ArrayList<DirEntry> values, ArrayList<Item> thumbnails)
    {
        super(context, R.layout.rowlayout_directory, values);
        this.context = (Activity) context;
        this.values = values;
        this.thumbnails = thumbnails;
        this.margin = (int) (MainActivity.density * 46.0);
    }

    /**
     * Widget references stored in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder
    {
        public TextView	naam;
        public ImageView	fileType;
        public ImageView	directory;
        /**
         * The background load started for this row, kept so that a recycled row can cancel it
         * before being rebound.
         */
        public PictureLoader pictureLoader;
        public View extraRightMargin;
        public RelativeLayout listRow; // regelhoogte
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.rowlayout_directory, parent, false);
            ViewHolder vh = new ViewHolder();

            // static widgets
            vh.naam = view.findViewById(R.id.dNaam);
            vh.fileType = view.findViewById(R.id.dFileType);
            vh.directory = view.findViewById(R.id.dDirectory);
            vh.extraRightMargin = view.findViewById(R.id.extraRightMargin);
            // Base size 16 plus the app-wide text size correction.
            vh.naam.setTextSize(MainActivity.textSizeCorrectie + 16);
            if (MainActivity.rtl)
                vh.naam.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                vh.naam.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // maak margin aan rechterkant
            if (MainActivity.isTablet && MainActivity.extraRightMargin)
                vh.extraRightMargin.getLayoutParams().width = margin;

            // regelhoogte
            if (MainActivity.regelHoogte) {
                // Looked up only when the row height option is on; otherwise listRow stays null.
                vh.listRow = view.findViewById(R.id.rl_row_directory);
                vh.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                vh.naam.setMaxLines(2);
            }

            view.setTag(vh);
            holder = (ViewHolder) view.getTag();
        }
        else
        {
            holder = (ViewHolder) view.getTag();
            // A reused row may still have a load running for its previous position. Cancelling it
            // and clearing the bitmap keeps an old image from appearing in the new row.
            if (holder.pictureLoader != null)
                holder.pictureLoader.cancel(true);
            holder.fileType.setImageBitmap(null);
        }

        // Names may contain HTML tags such as <b>, which Html.fromHtml renders; the variant with a
        // mode flag exists only from API 24 (N).
        String name = values.get(position).getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.naam.setText(Html.fromHtml(name,Html.FROM_HTML_MODE_LEGACY));
        else
            holder.naam.setText(Html.fromHtml(name));

        if (values.get(position).getDir())
        {
            holder.fileType.setVisibility(View.GONE);
            holder.directory.setVisibility(View.VISIBLE);
            holder.directory.setImageResource(R.drawable.folder_icon);
            holder.naam.setTextColor(Color.parseColor("#efcb5b"));
        }
        else
        {
            if (thumbnails != null)
            {
                if (position >= 0 && position < thumbnails.size())
                {
                    // indien foto, video of audio
                    if (thumbnails.get(position).getPicture() || thumbnails.get(position).getVideo() || thumbnails.get(position).getAudio())
                    {
                        // No cached thumbnail yet: the image stays invisible while PictureLoader,
                        // given the thumbnails list and this position, loads from the item's path
                        // into fileType.
                        if (thumbnails.get(position).getThumbnail() == null)
                        {
                            holder.fileType.setVisibility(View.INVISIBLE);
                            holder.pictureLoader = (PictureLoader) new PictureLoader(context, thumbnails, holder.fileType, position, thumbnails.get(position).getVideo(), thumbnails.get(position).getAudio()).execute(thumbnails.get(position).getPath());
                            holder.directory.setVisibility(View.GONE);
                            holder.naam.setTextColor(Color.parseColor("#e8e8e8"));
                        }
                        else
                        {
                            holder.fileType.setImageBitmap(thumbnails.get(position).getThumbnail());
                            holder.fileType.setVisibility(View.VISIBLE);
                            holder.directory.setVisibility(View.GONE);
                            holder.naam.setTextColor(Color.parseColor("#e8e8e8"));
                        }
                    }
                    else
                        showIcon(values.get(position).getName().replace("<b>", "").replace("</b>", ""));
                }
                else
                    showIcon(values.get(position).getName().replace("<b>", "").replace("</b>", ""));
            }
            else
                showIcon(values.get(position).getName().replace("<b>", "").replace("</b>", ""));
        }

        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);	// op listview click

        // rowlayout_directory
        holder.fileType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                File file = new File(values.get(position).getPath());
                // Same bounds check as in getView, since thumbnails may be null or shorter than
                // values.
                boolean hasThumb = thumbnails != null && position < thumbnails.size();
                if (hasThumb && thumbnails.get(position).getPicture())	// als afbeelding
                {
                    // A picture opens the viewer with the whole thumbnails list; nothing happens
                    // if the file no longer exists.
                    if (file.exists())
                        Support.startViewer(context, thumbnails, file);
                }
                else if (file.exists())
                {
                    if (hasThumb && thumbnails.get(position).getAudio())
                    {
                        // The playlist is built from every entry in the same order, so position
                        // still points at the tapped entry. Entries beyond thumbnails count as not
                        // audio.
                        ArrayList<Item> list = new ArrayList<>();
                        for (int i = 0; i < values.size(); i++)
                        {
                            Item item = new Item();
                            item.setName(values.get(i).getName().replace("<b>", "").replace("</b>", ""));
                            item.setPath(values.get(i).getPath());
                            item.setAudio(i < thumbnails.size() && thumbnails.get(i).getAudio());
                            list.add(item);
                        }
                        Support.showPlayerDialog(context, list, position, false, false);
                    }
                    else
                        Support.openBijlage(context, file, values.get(position).getPath());
                }
            }
        });

        return view;
    }

    /**
     * Picks the icon from the name passed in, which callers strip of <b> tags so the extension is
     * matched on plain text. It uses the holder field set by getView.
     */
    private void showIcon(String path)
    {
        holder.fileType.setVisibility(View.VISIBLE);
        holder.directory.setVisibility(View.GONE);
        holder.fileType.setImageResource(Support.getFileTypeIcon(path));
        holder.naam.setTextColor(Color.parseColor("#e8e8e8"));
    }
}
