/*
 * Binds grid cells for a list of Item objects for the home grid. Each recycled row keeps its child
 * views in a RecordHolder stored in the row's tag. Every bind wires a cell click that shows a
 * toast and an overflow icon that opens a popup menu. The cell's position reaches the menu handler
 * as an int in a Bundle on the first menu item's Intent. The context must be an Activity, because
 * the constructor and getView cast it to reach the display, the window and the layout inflater.
 */
package com.prilano.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;
import com.prilano.settings.Item;

import java.util.ArrayList;

public class FragmentGridViewHomeAdapter extends ArrayAdapter<Item> {
	
    ArrayList<Item>							     	data           			 = new ArrayList<Item>();     		
    int 		           						width           		 	= 0;
    int 		           						height           		 	= 0;
    int 										screenDensity 	 	= 0;    
    int 										layoutResourceId;   
    Context           							context; 
    MyApp										myApp;
    
	
   	/**
   	 * Caches a row's child views after the first inflate, so binds on recycled rows skip
   	 * findViewById.
   	 */
   	static class RecordHolder {
        TextView 											txtTitle;        
        ImageView                                       	imageItem;           
        ImageView                                       	imageMenu;
        LinearLayout 										mainItemGridviewShelf;
        ProgressBar 										progressBarPreDownloadCover;
    }    
    
    /**
     * Throws ClassCastException if the context is not an Activity, because of the casts below.
     */
    public FragmentGridViewHomeAdapter(Context context, int layoutResourceId, ArrayList<Item> pData) {
        super(context, layoutResourceId, pData);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = pData;
        
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;	    
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = (int)metrics.density;
        
        myApp = (MyApp) this.context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View row = convertView;
        final RecordHolder holder;        
        // Only a null convertView is inflated. A recycled row brings the holder it got when first
        // inflated.
        if (row == null){
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);            
            holder = new RecordHolder();  	                                        
                 
            holder.mainItemGridviewShelf = (LinearLayout)row.findViewById(R.id.main_item_gridview_shelf);
            holder.imageItem = (ImageView)row.findViewById(R.id.item_image);
            holder.imageMenu = (ImageView)row.findViewById(R.id.img_menu);            
            holder.progressBarPreDownloadCover = (ProgressBar)row.findViewById(R.id.progressbar_predownload_cover);
                                               
            
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        
        
        int vActionBarHeight = 95;
        int vFooterHeight = 95;
        int vExtraHeight = 0;
        TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			vActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
		}
		
		Rect rectgle= new Rect();                                                                                                            
		Window window = ((Activity) this.context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int vStatusBarHeight= rectgle.top;
		int vContentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		vExtraHeight = (vContentViewTop- vStatusBarHeight - vActionBarHeight) +  vFooterHeight;
		
		holder.mainItemGridviewShelf.requestLayout();
		holder.mainItemGridviewShelf.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
	            Toast.makeText(FragmentGridViewHomeAdapter.this.getContext(), "Click", Toast.LENGTH_LONG).show();
			 }
			});
		
		// Reset on every bind because the row may be recycled for another position. The click
		// handler reads the position from this tag, not from the captured parameter.
		holder.imageMenu.setTag(position);
		holder.imageMenu.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // A fresh menu is built on each tap, and the position goes on an Intent attached
				 // only to item 0 of the inflated menu.
				 PopupMenu popupMenu = new PopupMenu(context, v);				 
				 popupMenu.getMenuInflater().inflate(R.menu.test, popupMenu.getMenu());
				 
				 Bundle b = new Bundle();
				 int vPosition = (Integer) v.getTag();
				 b.putInt("position", vPosition);
				 
				 Intent intent = new Intent();
				 intent.putExtras(b);
				 popupMenu.getMenu().getItem(0).setIntent(intent);				 
				
				 popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {					
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						
						// Any item other than the first has no Intent and shows 999, while the
						// first item shows the row's position. For example, a tap on row 3 shows 3
						// for item 0.
						int ii = 999;
						if(menuItem.getIntent() != null){
							Bundle testBundle = menuItem.getIntent().getExtras();
							ii = testBundle.getInt("position");	
						}
						 
						// The ids come from the test menu resource, and an id not listed here does
						// nothing.
						switch(menuItem.getItemId()){
						 case R.id.item_1:
							 Toast.makeText(context, ii + " : item_1", Toast.LENGTH_LONG).show();							 								 
							 break;
						 case R.id.item_2:
							 Toast.makeText(context, ii + " : item_2", Toast.LENGTH_LONG).show();
							 break;
						 case R.id.item_3:
							 Toast.makeText(context, ii + " : item_3", Toast.LENGTH_LONG).show();
							 break;
						 case R.id.item_4:
							 Toast.makeText(context, ii + " : item_4", Toast.LENGTH_LONG).show();
							 break;					 	
						 }
						// Returning false does not mark the click as handled.
						return false;
					}
				});
				 
				 popupMenu.show();
			 }
			});
		
        Item item = data.get(position);
        
        // Logs each bound position at error level.
        Log.e("Position : ", position + "");
        
        return row;
    }    
}
