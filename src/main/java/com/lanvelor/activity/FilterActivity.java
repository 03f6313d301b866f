/*
 * Lets the user narrow a drama list on a remote-control screen by moving down through three filter
 * rows and then into a six-column result grid. loadData fetches the filter options, fills the
 * three rows, focuses the first one and fetches the first result page. A step down, by key or by
 * onPositionChanged, records the focused row's selected item in selectedItems, hides that row and
 * refetches; a step up undoes it. currentLine, selectedItems and pageNo are shared by the key
 * handlers and the request callbacks, and loadDramaData reads them to build each query. Later
 * pages are fetched as grid clicks come near the end of what is loaded.
 */
package com.lanvelor.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.ItemClickListener;
import app.focus.KeyInterceptListener;
import app.focus.PositionListener;
import app.focus.ResponseCallback;
import com.lanvelor.R;
import com.lanvelor.adapter.DramaGridAdapter;
import com.lanvelor.adapter.FilterRowAdapter;
import com.lanvelor.adapter.SelectedItemsAdapter;
import com.lanvelor.model.FilterDataBean;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.util.ApiClient;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the key listener and the position listener for the three filter rows; the result
 * grid gets its own key listener in onCreate.
 */
public class FilterActivity extends BaseActivity implements KeyInterceptListener, PositionListener {
    private LinearLayout contentLayout;
    private CentreTvRecyclerView filterSummaryList,premieredList,genresList,featuresList,resultGrid;
    private FilterRowAdapter premieredAdapter,genresAdapter,featuresAdapter;
    private SelectedItemsAdapter summaryAdapter;
    /**
     * Holds one chosen item per row already passed, in row order: index 0 premiered, 1 genres, 2
     * features. loadDramaData sends -1 for any index not present.
     */
    private List<FilterDataBean.DramaDataDTO> selectedItems;
    /**
     * Which part has focus: 0 is the premiered row, 1 the genres row, 2 the features row and 3 the
     * result grid.
     */
    private int currentLine;
    private DramaGridAdapter resultAdapter;
    /**
     * Next result page to fetch. It is reset to 1 whenever the filter changes and raised only
     * after a page arrives.
     */
    private int pageNo=1;
    /**
     * Last response that was applied; its hasNext flag stops further page loads.
     */
    private LoadMoreVodBean lastPageBean;
    private TextView tvIndicator;
    private ProgressBar progressBar;
    /**
     * Count reported by the last applied response, used as the indicator's denominator.
     */
    private int itemCount;
    /**
     * Numbers each result request so a callback can tell whether it is still the latest one.
     */
    private int requestCount;

    /**
     * Fetches one result page of up to 60 items for the current filter, replacing the grid on page
     * 1 and appending to it otherwise.
     */
    private void loadDramaData() {
        // A later page is skipped once the last response said there is no next page. Page 1 always
        // goes through because it starts a new filter.
        if(pageNo!=1&&lastPageBean!=null&&!lastPageBean.isHasNext()){
            return;
        }
        showLoading();
        // Captured by the callback. For example, two quick calls get 1 and 2; if the first answers
        // late, requestCount is already 2, so that answer is dropped.
        final int request=++requestCount;
        HashMap<String,String> postData=new HashMap<>();
        // A row not yet passed is sent as -1. For example, with only a premiered item chosen,
        // genres and features both go as -1.
        postData.put("premiered", selectedItems.size()>0?selectedItems.get(0).getMcode()+"":"-1");
        postData.put("genres",selectedItems.size()>1?selectedItems.get(1).getMcode()+"":"-1");
        postData.put("features",selectedItems.size()>2?selectedItems.get(2).getMcode()+"":"-1");
        postData.put("pageNo",pageNo+"");
        postData.put("pageSize","60");
        ApiClient.request("video/api/queryDramaList", postData, new ResponseCallback<LoadMoreVodBean>(  ) {
            @Override
            public void onSuccess(LoadMoreVodBean object) {
                // Only the answer to the latest request counts: an earlier one is for a page asked
                // for again or for a filter since changed.
                if(request!=requestCount){
                    return;
                }
                lastPageBean=object;
                itemCount=object.getItemCount();
                // On page 1 the indicator shows 1/count if focus is in the grid, where the first
                // cell holds focus, and only the count otherwise.
                if(pageNo==1){
                    resultAdapter.setNewData(object.getItems());
                    if(currentLine==3){
                        tvIndicator.setText("1/"+itemCount);
                    }else {
                        tvIndicator.setText(itemCount+"");
                    }
                }else {
                    resultAdapter.addData(object.getItems());
                }
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Advanced only on success, so a failed page is asked for again by the next
                // trigger.
                pageNo++;
                hideLoading();
            }

            @Override
            public void onError(String message) {
                // Errors are not matched against requestCount, and pageNo stays as it was.
                hideLoading();
            }
        });
    }

    /**
     * Fetches the filter options, fills the three rows and then loads page 1 of the results.
     */
    private void loadData() {
        showLoading();
        ApiClient.request("video/api/getDramaData", null, new ResponseCallback<List<FilterDataBean>>(  ) {
            @Override
            public void onSuccess(List<FilterDataBean> object) {
                hideLoading();
                // Entries 0, 2 and 3 of the response feed the premiered, genres and features rows;
                // entry 1 is not used here.
                premieredAdapter.setData(object.get(0).getDramaData());
                genresAdapter.setData(object.get(2).getDramaData());
                List<FilterDataBean.DramaDataDTO> features = object.get(3).getDramaData();
                // The last features entry is dropped before display; a null list is handed to the
                // adapter unchanged.
                if(features!=null)
                    features.remove( features.size()-1);
                featuresAdapter.setData(features);
                // Focus waits for a post because the row's children exist only after the new data
                // has been laid out.
                premieredList.post( new Runnable() {
                    @Override
                    public void run() {
                        premieredList.getChildAt( 0 ).requestFocus();
                    }
                } );
                // Runs after the rows are filled. selectedItems is still empty here, so every
                // filter is sent as -1.
                loadDramaData();
            }

            @Override
            public void onError(String message) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_filter );
        filterSummaryList=findViewById( R.id.recyclerView1 );
        premieredList=findViewById( R.id.recyclerView2 );

        genresList=findViewById( R.id.recyclerView );
        featuresList=findViewById( R.id.recyclerView5 );
        resultGrid=findViewById( R.id.recyclerView6 );
        contentLayout=findViewById( R.id.info_layout );
        tvIndicator=findViewById( R.id.tv_filter_summary );
        progressBar=findViewById( R.id.progressBar );
        premieredAdapter=new FilterRowAdapter();
        premieredAdapter.setPositionListener( this );

        genresAdapter=new FilterRowAdapter();
        genresAdapter.setPositionListener( this );

        featuresAdapter=new FilterRowAdapter();
        featuresAdapter.setPositionListener( this );
        // The summary row of chosen items scrolls only sideways.
        filterSummaryList.setLayoutManager( new LinearLayoutManager( context,LinearLayoutManager.HORIZONTAL,false ){
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        } );
        // Filter rows scroll only sideways; moving between rows is done in onInterceptKey.
        premieredList.setLayoutManager( new LinearLayoutManager( context,LinearLayoutManager.HORIZONTAL,false ){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        } );
        genresList.setLayoutManager( new LinearLayoutManager( context,LinearLayoutManager.HORIZONTAL,false ){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        } );
        featuresList.setLayoutManager( new LinearLayoutManager( context,LinearLayoutManager.HORIZONTAL,false ){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        } );
        // summaryAdapter receives this list, and each change to it below is followed by
        // notifyDataSetChanged.
        selectedItems=new ArrayList<>(  );
        premieredList.setAdapter( premieredAdapter );
        genresList.setAdapter( genresAdapter );
        featuresList.setAdapter( featuresAdapter );
        // Up and down presses on all three rows go to this activity's onInterceptKey.
        premieredList.setOnInterceptListener( this );
        genresList.setOnInterceptListener( this );
        featuresList.setOnInterceptListener( this );
        summaryAdapter=new SelectedItemsAdapter();
        summaryAdapter.setData( selectedItems );
        filterSummaryList.setAdapter( summaryAdapter );

        // Only an up press from the grid's top row leaves the grid. Every other key returns false
        // and gets default handling.
        resultGrid.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public void onKeyBefore(int keyCode) {

            }

            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }

            @Override
            public boolean onInterceptKey(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
                    int index=resultGrid.getCurFocusViewIndex();
                    // Up from the first grid row goes back to the features row
                    if(index<6){
                        currentLine--;
                        selectedItems.remove(featuresAdapter.getSelectedItem());
                        summaryAdapter.notifyDataSetChanged();
                        featuresList.setVisibility( View.VISIBLE );
                        // Scrolled now and again after layout, because findViewByPosition only
                        // finds the selected child once the re-shown row has been laid out.
                        featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
                        featuresList.post( new Runnable() {
                            @Override
                            public void run() {
                                featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
                                featuresList.getLayoutManager().findViewByPosition( featuresAdapter.getSelectedPosition() ).requestFocus();
                            }
                        } );
                        pageNo=1;
                        loadDramaData();
                        return true;
                    }
                }
                return false;
            }
        });
        // Six columns, which both the grid's top-row test (index below 6) and the paging window
        // rely on.
        resultGrid.setLayoutManager( new GridLayoutManager( context,6) );
        resultGrid.addItemDecoration( new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets( outRect, itemPosition, parent );
                // The same margin, from one dimension resource, is applied on all four sides of
                // each cell.
                outRect.top=(int)getResources().getDimension(R.dimen.max_cell_margin);
                outRect.bottom=(int)getResources().getDimension(R.dimen.max_cell_margin);
                outRect.right=(int)getResources().getDimension(R.dimen.max_cell_margin);
                outRect.left=(int)getResources().getDimension(R.dimen.max_cell_margin);
            }
        } );
        resultAdapter=new DramaGridAdapter(context, 0);
        resultAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Load the next page when nearing the end of the loaded items
                if(pos>=resultAdapter.getItemCount()-12&&pos<=resultAdapter.getItemCount()-6){
                    // For example, with 60 items loaded, clicks on positions 48 to 54 trigger a
                    // fetch. Repeated triggers ask for the same pageNo again, and only the latest
                    // answer is kept.
                    loadDramaData();
                }
                // The indicator is one-based: focusing position 0 shows 1/count.
                tvIndicator.setText(""+(pos+1)+"/"+itemCount);
            }
        } );
        resultGrid.setAdapter( resultAdapter );
        // Starts the chain: filter options first, then page 1.
        loadData();
    }

    @Override
    public boolean onInterceptKey(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
            if(currentLine==0){
                // The insert index equals currentLine, so selectedItems stays in the order
                // premiered, genres, features.
                selectedItems.add(0,premieredAdapter.getSelectedItem());
                premieredList.setVisibility( View.GONE );
                genresList.getLayoutManager().scrollToPosition( genresAdapter.getSelectedPosition() );
                // Looked up with no post, so the next row's selected child must already be laid
                // out.
                genresList.getLayoutManager().findViewByPosition( genresAdapter.getSelectedPosition() ).requestFocus();
                currentLine++;
                summaryAdapter.notifyDataSetChanged();
                // The filter changed, so paging starts over: loadDramaData replaces the grid and
                // skips the hasNext check.
                pageNo=1;
                loadDramaData();
            }else if(currentLine==1){
                selectedItems.add(1,genresAdapter.getSelectedItem());
                genresList.setVisibility( View.GONE );
                featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
                featuresList.getLayoutManager().findViewByPosition( featuresAdapter.getSelectedPosition() ).requestFocus();
                currentLine++;
                summaryAdapter.notifyDataSetChanged();
                pageNo=1;
                loadDramaData();
            }else if(currentLine==2){
                // With an empty result grid there is nothing below: the focus stays on the features row.
                if(resultGrid.getLayoutManager().getChildCount()==0){
                    return true;
                }
                selectedItems.add(2,featuresAdapter.getSelectedItem());
                featuresList.setVisibility( View.GONE );
                // The first grid child takes focus.
                resultGrid.getLayoutManager().getChildAt( 0 ).requestFocus();
                currentLine++;
                summaryAdapter.notifyDataSetChanged();
                pageNo=1;
                loadDramaData();
            }else {
                return false;
            }
            return true;
        }else if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){
            logger.d("111111111111111  curLineIndex="+currentLine);
            // On the top row the key is consumed, so focus cannot leave upward.
            if(currentLine==0){
                return true;
            }
            currentLine--;
            if(currentLine==0){
                // Removed by equality with the row's currently selected item.
                selectedItems.remove(premieredAdapter.getSelectedItem());
                premieredList.setVisibility( View.VISIBLE );
                premieredList.getLayoutManager().scrollToPosition( premieredAdapter.getSelectedPosition() );
                // Focus waits for a post because the row was GONE and must be laid out before
                // findViewByPosition can return its child.
                premieredList.post( new Runnable() {
                    @Override
                    public void run() {
                        premieredList.getLayoutManager().scrollToPosition( premieredAdapter.getSelectedPosition() );
                        premieredList.getLayoutManager().findViewByPosition( premieredAdapter.getSelectedPosition() ).requestFocus();
                    }
                } );
                summaryAdapter.notifyDataSetChanged();
                pageNo=1;
                loadDramaData();
            }else if(currentLine==1){
                selectedItems.remove(genresAdapter.getSelectedItem());
                genresList.setVisibility( View.VISIBLE );
                genresList.getLayoutManager().scrollToPosition( genresAdapter.getSelectedPosition() );
                genresList.post( new Runnable() {
                    @Override
                    public void run() {
                        genresList.getLayoutManager().scrollToPosition( genresAdapter.getSelectedPosition() );
                        genresList.getLayoutManager().findViewByPosition( genresAdapter.getSelectedPosition() ).requestFocus();
                    }
                } );
                summaryAdapter.notifyDataSetChanged();
                pageNo=1;
                loadDramaData();
            }else if(currentLine==2){
                selectedItems.remove(featuresAdapter.getSelectedItem());
                featuresList.setVisibility( View.VISIBLE );
                featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
                featuresList.post( new Runnable() {
                    @Override
                    public void run() {
                        featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
                        featuresList.getLayoutManager().findViewByPosition( featuresAdapter.getSelectedPosition() ).requestFocus();
                    }
                } );
            }
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onKeyBefore(int keyCode) {

    }

    @Override
    public boolean onKeyAfter(KeyEvent event) {
        return false;
    }

    @Override
    public void onPositionChanged(int pos) {
        if(currentLine==0){
            selectedItems.add(0,premieredAdapter.getSelectedItem());
            premieredList.setVisibility( View.GONE );
            genresList.getLayoutManager().scrollToPosition( genresAdapter.getSelectedPosition() );
            genresList.getLayoutManager().findViewByPosition( genresAdapter.getSelectedPosition() ).requestFocus();
        }else if(currentLine==1){
            selectedItems.add(1,genresAdapter.getSelectedItem());
            genresList.setVisibility( View.GONE );
            featuresList.getLayoutManager().scrollToPosition( featuresAdapter.getSelectedPosition() );
            featuresList.getLayoutManager().findViewByPosition( featuresAdapter.getSelectedPosition() ).requestFocus();
        }else if(currentLine==2){
            // As with the down key, an empty grid leaves focus, selectedItems and currentLine
            // unchanged.
            if(resultGrid.getLayoutManager().getChildCount()==0){
                return;
            }
            selectedItems.add(2,featuresAdapter.getSelectedItem());
            featuresList.setVisibility( View.GONE );
            resultGrid.getLayoutManager().getChildAt( 0 ).requestFocus();
        }
        currentLine++;
        summaryAdapter.notifyDataSetChanged();
        pageNo=1;
        loadDramaData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.d( "MovreVodeActivity onKeyDown=keyCode="+keyCode );
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown( keyCode, event );
    }
}
