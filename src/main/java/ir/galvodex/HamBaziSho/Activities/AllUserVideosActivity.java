/*
 * Shows a two-column grid of user videos fetched page by page from the server through Retrofit,
 * with a server-side search that replaces the list and a local adapter filter driven by a second
 * search field. onCreate binds the views, installs listeners, builds the recycler around the
 * shared userVideos list and then loads page 1. A scroll listener asks for each further page while
 * nextPageUrl is non-null. loadVideosPage and searchVideos share currentPage, currentSearchText,
 * nextPageUrl and userVideos, and every successful response appends to userVideos, so callers
 * clear that list before requesting page 1 of a new query. A 401 code in the response body
 * finishes the activity and opens LoginActivity.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.Response.UserVideoListResponse;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.adapters.UserVideoAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllUserVideosActivity extends BaseActivity {

    private static final String LOG_TAG= AllActorVideosActivity.class.getSimpleName();
    /**
     * The same list instance is handed to the adapter in setupRecycler and is only changed in
     * place with add and clear, so notifyDataSetChanged is enough for the grid to pick up changes.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private List<UserVideo> userVideos=new ArrayList<>();
    private RecyclerView recyclerView;
    private UserVideoAdapter adapter;
    private String nextPageUrl;
    private boolean canLoadMore=true;
    /**
     * Last page number requested, kept as a string because it is passed straight to the API calls;
     * "1" starts both the unfiltered list and a new search.
     */
    private String currentPage="1";
    // The text whose search results are showing, or null while the unfiltered list shows.
    private String currentSearchText;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * The input_search field with its search and clear buttons drives server-side search, while
     * searchEditText and searchClearButton further down only filter the adapter locally.
     */
    private EditText inputSearchEditText;
    private ImageButton searchButton;
    private ImageButton clearSearchButton;
    private EditText searchEditText;
    private ImageButton searchClearButton;

    /**
     * Shows the clear icon of the filter field only while it holds non-blank text; the text is
     * trimmed first, so "  " counts as empty and hides it.
     */
    TextWatcher searchTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(s.toString().trim().length()==0){
                searchClearButton.setVisibility(View.GONE );
            } else{
                searchClearButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Empties the filter field and hands the adapter's filter a null constraint; no server request
     * is made and userVideos is left untouched.
     */
    private void clearSearch(View view){
        searchEditText.setText(null);
        searchClearButton.setVisibility(View.GONE );
        adapter.getFilter().filter(null);

    }

    /**
     * Consumes only the keyboard search action and returns false for any other action, so the
     * default handling still runs. It filters the loaded items through the adapter using the
     * trimmed text and echoes that text in a toast.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event){
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Toast.makeText(this,""+searchEditText.getText().toString().trim() , Toast.LENGTH_SHORT).show();
            adapter.getFilter().filter(searchEditText.getText().toString().trim());
            handled = true;
        }
        return handled;
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    /**
     * Checks connectivity before opening anything, so offline taps only show a toast. The id comes
     * from adapter.getVideo(position), which is the position reported by the adapter's click
     * listener.
     */
    private void onVideoClicked(int position){
        if(!AppHelper.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, R.string.serverRequestResponseFailureMessage,Toast.LENGTH_SHORT).show();
        } else{
            Log.i("jdoe", "videoId: "+adapter.getVideo(position).getId() );
            AppHelper.openUserVideo(this,adapter.getVideo(position).getId());

        }
    }


    /**
     * Clearing currentSearchText makes the scroll listener continue this unfiltered list rather
     * than a previous search. Results are appended, so a fresh first page needs userVideos cleared
     * beforehand, as the clear button and onCreate's empty start ensure.
     */
    private void loadVideosPage(String pageNumber){
        currentPage=pageNumber;
        currentSearchText=null;
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService= ApiClient.getRetrofit().create(ApiService.class);
        // The token is read from private shared preferences on every request and is passed on
        // unchanged even when it is null.
        String apiToken=getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE)
                    .getString("api_token", null);
        Map<String, String> options = new HashMap<>();

        options.put("APP_KEY","YOUR_APP_KEY");

        Call<UserVideoListResponse> call=apiService.getUsersVideos(pageNumber,apiToken,options);
        final View contentLoadingView =findViewById(R.id.contentLoadingContainer);
        final View pageContentView =findViewById(R.id.pageContentContainer);

        // Only the first page swaps the whole content area for the loading container; later pages
        // keep the grid visible and show just progressBar.
        if(pageNumber.equals("1")){
            contentLoadingView.setVisibility(View.VISIBLE);
            pageContentView.setVisibility(View.GONE);
        }

        call.enqueue(new Callback<UserVideoListResponse>() {
            @Override
            public void onResponse(Call<UserVideoListResponse> call, Response<UserVideoListResponse> response) {
                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());

                // Loaders are hidden before any branching, so every response, whatever its status,
                // returns the screen to the content view.
                contentLoadingView.setVisibility(View.GONE);
                pageContentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);


                // HTTP 500 is tested before isSuccessful and gets its own message, while any other
                // non-2xx code falls through silently with no toast.
                if (response.code()== 500){
                    Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());
                    Toast.makeText(AllUserVideosActivity.this, R.string.serverRequestResponse500Message,Toast.LENGTH_SHORT).show();

                } else {
                    if (response.isSuccessful()){
                        Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());

                        if (response.body() != null){
                            // getCode is a status carried inside the body, separate from the HTTP
                            // status already checked above; 200 means the page data is present.
                            if(response.body().getCode() == 200){

                                canLoadMore=true;

                                // The toast fires for any page that comes back empty, not only the
                                // first one.
                                if(response.body().getUserVideoListWithPagination().getUserVideoList().size()==0){
                                    Toast.makeText(AllUserVideosActivity.this, "نتیجه ای یافت نشد",Toast.LENGTH_SHORT).show();
                                }

                                for(int i=0;i<response.body().getUserVideoListWithPagination().getUserVideoList().size();i++){

                                    userVideos.add(response.body().getUserVideoListWithPagination().getUserVideoList().get(i));
                                }

                                // A null next_page_url on the last page leaves nextPageUrl null,
                                // which stops the scroll listener from requesting more.
                                nextPageUrl=response.body().getUserVideoListWithPagination().getNext_page_url();

                                adapter.notifyDataSetChanged();

                            } else if (response.body().getCode() == 401){
                                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->2131755222");
                                Toast.makeText(AllUserVideosActivity.this,R.string.message_other_person, Toast.LENGTH_LONG).show();
                                // finish removes this screen from the back stack, so going back
                                // from the login screen does not return to the list.
                                finish();
                                startActivity(new Intent(AllUserVideosActivity.this,LoginActivity.class));
                            }else {
                                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->2131755224");
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<UserVideoListResponse> call, Throwable t) {

                contentLoadingView.setVisibility(View.GONE);
                pageContentView.setVisibility(View.VISIBLE);

                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+t.getMessage());
                Toast.makeText(AllUserVideosActivity.this, R.string.serverRequestResponseFailureMessage,Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Mirrors loadVideosPage but calls the search endpoint with searchText and shows a modal,
     * non-cancellable dialog for every page, including the pages triggered by scrolling. Storing
     * currentSearchText makes further scroll pages continue this search.
     */
    private void searchVideos(String searchText,String pageNumber){

        progressDialog = ProgressDialog.show(this, "", "درحال جستجو", true);
        progressDialog.setCancelable(false);

        currentPage=pageNumber;
        currentSearchText=searchText;
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService= ApiClient.getRetrofit().create(ApiService.class);
        String apiToken=getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE)
                .getString("api_token", null);
        Map<String, String> options = new HashMap<>();

        options.put("APP_KEY","YOUR_APP_KEY");

        Call<UserVideoListResponse> call=apiService.searchUserVideos(pageNumber,apiToken,searchText,options);
        final View contentLoadingView =findViewById(R.id.contentLoadingContainer);
        final View pageContentView =findViewById(R.id.pageContentContainer);

        if(pageNumber.equals("1")){
            contentLoadingView.setVisibility(View.VISIBLE);
            pageContentView.setVisibility(View.GONE);
        }

        call.enqueue(new Callback<UserVideoListResponse>() {
            @Override
            public void onResponse(Call<UserVideoListResponse> call, Response<UserVideoListResponse> response) {
                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());

                // The dialog is dismissed first in both callbacks so it is released on every
                // outcome; otherwise the screen would stay blocked.
                progressDialog.dismiss();

                contentLoadingView.setVisibility(View.GONE);
                pageContentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);


                if (response.code()== 500){
                    Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());
                    Toast.makeText(AllUserVideosActivity.this, R.string.serverRequestResponse500Message,Toast.LENGTH_SHORT).show();

                } else {
                    if (response.isSuccessful()){
                        Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.message());

                        if (response.body() != null){
                            if(response.body().getCode() == 200){

                                canLoadMore=true;

                                // Unlike the unfiltered list, an empty search page appends nothing
                                // and shows no message.
                                for(int i=0;i<response.body().getUserVideoListWithPagination().getUserVideoList().size();i++){

                                    userVideos.add(response.body().getUserVideoListWithPagination().getUserVideoList().get(i));
                                }

                                nextPageUrl=response.body().getUserVideoListWithPagination().getNext_page_url();

                                adapter.notifyDataSetChanged();

                            } else if (response.body().getCode() == 401){
                                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->2131755222");
                                Toast.makeText(AllUserVideosActivity.this,R.string.message_other_person, Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(AllUserVideosActivity.this,LoginActivity.class));
                            }else {
                                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+response.body().getMessage());
                            }
                        } else {
                            Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->2131755224");
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<UserVideoListResponse> call, Throwable t) {

                progressDialog.dismiss();

                contentLoadingView.setVisibility(View.GONE);
                pageContentView.setVisibility(View.VISIBLE);

                Log.v("API_RESPONSE",LOG_TAG+"->"+"getUserVideoListFromServer"+"->"+t.getMessage());
                Toast.makeText(AllUserVideosActivity.this, R.string.serverRequestResponseFailureMessage,Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Must run before any listener setup or setupRecycler in onCreate, because those read the
     * fields assigned here.
     */
    private void bindViews(){
        recyclerView=findViewById(R.id.rv_userVideos);
        searchEditText=findViewById(R.id.et_searchText);
        searchClearButton=findViewById(R.id.searchClearTextIcon);
        progressBar=findViewById(R.id.progress);

        inputSearchEditText=findViewById(R.id.input_search);
        searchButton = findViewById(R.id.imgbSearch);
        clearSearchButton = findViewById(R.id.imgbClear);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The length test uses the untrimmed text, so a query of only spaces passes and is
                // sent to the server.
                if(inputSearchEditText.getText().toString().length()<1){
                    Toast.makeText(AllUserVideosActivity.this,"عبارتی برای جستجو ننوشته اید",Toast.LENGTH_SHORT).show();
                }else{
                    // Clearing first makes page 1 of the new search replace the current items
                    // instead of being appended after them.
                    userVideos.clear();
                    searchVideos(inputSearchEditText.getText().toString(),"1");
                }
            }
        });

        inputSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(inputSearchEditText.getText().toString().length()<1){
                        Toast.makeText(AllUserVideosActivity.this,"عبارتی برای جستجو ننوشته اید",Toast.LENGTH_SHORT).show();
                    }else{
                        userVideos.clear();
                        searchVideos(inputSearchEditText.getText().toString(),"1");
                    }
                    return true;
                }
                return false;
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to page 1 of the unfiltered list and hides the keyboard. When nothing has
                // focus, a new detached View stands in so hideSoftInputFromWindow still has a view
                // to take a window token from.
                inputSearchEditText.setText("");
                userVideos.clear();
                loadVideosPage("1");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view == null) {
                    view = new View(AllUserVideosActivity.this);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // Unlike searchTextWatcher, this one tests the untrimmed text, so spaces alone are enough
        // to show the clear button.
        inputSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(inputSearchEditText.getText().toString().length()==0){
                    clearSearchButton.setVisibility(View.GONE );
                } else{
                    clearSearchButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupRecycler(){

        // Two columns per row; the adapter shares userVideos, so items added by the response
        // callbacks appear after notifyDataSetChanged.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter=new UserVideoAdapter(this,userVideos,true);

        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener((position)->{
            onVideoClicked(position);
        });
    }

    /**
     * The order matters here: views are bound before listeners are attached to them, and the
     * adapter is created before the first load, because the response callback calls
     * adapter.notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_user_videos);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle=(TextView)findViewById(R.id.toolbar_pageTitle);
        toolbarTitle.setText(R.string.activityUserVideos_title);

        ImageView backIconImageView=(ImageView)findViewById(R.id.toolbar_backIcon);
        backIconImageView.setOnClickListener((view)->{onBackClicked(view);});

        this.bindViews();

        final LinearLayout backgroundLayout=(LinearLayout)findViewById(R.id.lnBg);
        // The background drawable is loaded asynchronously and is applied only on API 16 and
        // above, where View.setBackground exists; older versions keep the layout's own background.
        Glide.with(this)
                .load(R.drawable.appbg)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            backgroundLayout.setBackground(resource);
                        }
                    }
                });

        this.initBaseActivity();
        searchEditText.addTextChangedListener(searchTextWatcher);
        // Wires the local filter field: its clear icon and its keyboard search action are routed
        // to clearSearch and onSearchAction.
        searchClearButton.setOnClickListener((view)->{clearSearch(view);});
        searchEditText.setOnEditorActionListener((v, actionId, event)->{return onSearchAction(v,actionId,event);});

        this.setupRecycler();

        currentPage="1";
        // userVideos is still empty at this point, so the first page fills the grid without a
        // clear.
        loadVideosPage(currentPage);

        // Requests the next page, of the search whose results show or else of the unfiltered
        // list, whenever the scroll state changes while more pages are available
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // nextPageUrl stays null until a response sets it, is null while the requested
                // page loads and again on the last page, so the listener only loads while the
                // server still reports a following page. Only its null-ness is read; the page
                // number itself is counted here.
                if (nextPageUrl!=null) {
                    // Nulling it before the request keeps further scroll-state changes from
                    // requesting the same page twice while that page is still loading.
                    nextPageUrl=null;
                    progressBar.setVisibility(View.GONE);
                    // currentPage is kept as a string and parsed on each step, e.g. "3" becomes
                    // "4". Each load sets it to the page it asks for, which is only ever "1" or a
                    // value built here, so the parse always sees digits.
                    currentPage=String.valueOf(Integer.valueOf(currentPage)+1);
                    // The next page follows whichever query last ran: e.g. after a search for "x"
                    // reaches page 2, scrolling asks searchVideos("x", "3").
                    if(currentSearchText!=null){
                        searchVideos(currentSearchText,currentPage);
                    } else{
                        loadVideosPage(currentPage);
                    }
                }
            }
        });
    }
}
