/*
 * Package-private holder keeping a single TextView reference, nome.
 */
package cf.bib;

import android.widget.TextView;

class ViewHolder {
	TextView nome;
}
