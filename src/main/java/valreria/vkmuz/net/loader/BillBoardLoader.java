/*
 * Turns a chart into playable search results. The first call fetches the chart entries once
 * through BillBoardApi. Each call, including the first, then sends the next partSize entries as
 * "artist title" queries to searchAudioByList.
 */
package valreria.vkmuz.net.loader;

import valreria.funtools.loader.ContentLoader;
import valreria.vkmuz.net.billboard.BillBoardApi;
import valreria.vkmuz.net.billboard.BillBoardAudioItem;

import com.perm.kate.api.Api;
import com.perm.kate.api.Audio;

import java.util.ArrayList;
import java.util.List;

public class BillBoardLoader extends ContentLoader<List<Audio>>
{
	private Long partSize;
	private String chart;
	private Api api;
	private List<BillBoardAudioItem> chartList;

	int chartPos = 0;

	public BillBoardLoader(Api api, String chart, long partSize)
	{
		this.api = api;
		this.chart = chart;
		this.partSize = new Long(partSize);
	}

	@Override
	protected List<Audio> loadNextPart() throws Exception
	{
		List<Audio> res = new ArrayList<Audio>();
		if (chartList == null)
		{
			chartList = BillBoardApi.getChartList(chart);
			chartPos = 0;
		}

		// Once every entry has been consumed this returns an empty list without any network call.
		if (chartPos < chartList.size())
		{
			ArrayList<Audio> search = api.searchAudioByList(getSearchList());
			if (search != null)
			{
				res.addAll(search);
			}
		}
		return res;
	}

	/**
	 * chartPos is advanced inside the loop, so each call consumes its entries; calling it twice
	 * for one part would skip a batch.
	 */
	private List<String> getSearchList()
	{
		List<String> res = new ArrayList<String>();

		int s = chartPos;
		// With 25 entries and partSize 10, successive calls cover 0–9, 10–19 and 20–24.
		int e = (int) (chartPos + partSize);
		for (int i = s; i < e && i < chartList.size(); i++)
		{
			res.add(chartList.get(i).artist + " " + chartList.get(i).title);
			chartPos++;
		}

		return res;
	}
}
