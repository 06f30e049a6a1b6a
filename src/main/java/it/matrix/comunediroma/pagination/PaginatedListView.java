/*
 * A ListView subclass whose only constructor passes the context straight to ListView.
 */
package it.matrix.comunediroma.pagination;

import android.content.Context;
import android.widget.ListView;

public class PaginatedListView extends ListView
{

	public PaginatedListView(Context context)
	{
		super(context);
	}
}
