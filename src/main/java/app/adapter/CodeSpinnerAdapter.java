/*
 * Renders spinner rows for one of five code tables into item_code_spinner, each row showing a
 * description in text1 and the numeric code in the cnh view. The mode picks the model type: 0
 * CategoriaCNH, 1 ModeloRastreador, 2 TipoCombustivel, 3 TipoRastreadorVeiculo, and any other
 * value TipoVeiculo. getView and getDropDownView branch on it the same way. The indexOf helpers
 * map a model back to its position in items by comparing codes, so they depend on the first
 * constructor having filled items.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.model.CategoriaCNH;
import br.com.midemex.model.ModeloRastreador;
import br.com.midemex.model.TipoCombustivel;
import br.com.midemex.model.TipoRastreadorVeiculo;
import br.com.midemex.model.TipoVeiculo;

import java.util.ArrayList;
import java.util.List;

public final class CodeSpinnerAdapter extends ArrayAdapter {
    /**
     * Separate copy of the constructor list, used by the indexOf helpers; later changes to the
     * list passed in are not seen here. The second constructor leaves it null.
     */
    public ArrayList items;
    /**
     * Fixed at construction; it selects both the model type and the row-building branch in the two
     * view methods.
     */
    public final int mode;

    /**
     * Always mode 0, so the rows are read as CategoriaCNH.
     */
    public CodeSpinnerAdapter(DocumentCaptureActivity context, ArrayList items) {
        super(context, R.layout.item_code_spinner, R.id.text1, items);
        mode = 0;
        this.items = new ArrayList(items);
    }

    /**
     * The resource and text view ids go to ArrayAdapter, but the rows built by this class still
     * inflate item_code_spinner whatever resource is given.
     */
    public CodeSpinnerAdapter(Context context, int resource, int textViewResourceId, List list, int mode) {
        super(context, resource, textViewResourceId, list);
        this.mode = mode;
    }

    /**
     * Linear search by code that returns the first matching index. A null categoria or no match
     * gives 0, the same as a match on the first item: for codes [3, 5, 7], code 5 gives 1 and code
     * 9 gives 0.
     */
    public int indexOfCategoria(CategoriaCNH categoria) {
        if (categoria != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                if (((CategoriaCNH) this.items.get(i)).getCdCategoria() == categoria.getCdCategoria()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same search over ModeloRastreador codes; the argument must be non-null here, and no match
     * returns 0.
     */
    public int indexOfModelo(ModeloRastreador modelo) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((ModeloRastreador) this.items.get(i)).getCdModeloRastreador() == modelo.getCdModeloRastreador()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Search by fuel type code with the same first-match and 0-fallback rules; tipo must be
     * non-null.
     */
    public int indexOfCombustivel(TipoCombustivel tipo) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((TipoCombustivel) this.items.get(i)).getCdTipoCombustivel() == tipo.getCdTipoCombustivel()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Search by tracker type code; the first match wins and a miss returns 0.
     */
    public int indexOfRastreador(TipoRastreadorVeiculo tipo) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((TipoRastreadorVeiculo) this.items.get(i)).getCdTipoRastreadorVeiculo() == tipo.getCdTipoRastreadorVeiculo()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Search by vehicle type code; every element of items must be a TipoVeiculo or the cast
     * throws.
     */
    public int indexOfVeiculo(TipoVeiculo veiculo) {
        for (int i = 0; i < this.items.size(); ++i) {
            if (((TipoVeiculo) this.items.get(i)).getCdTipoVeiculo() == veiculo.getCdTipoVeiculo()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        View view;
        switch (this.mode) {
            case 0: {
                // The view that super returns is discarded; only the reused or freshly inflated
                // row is filled and returned.
                super.getDropDownView(pos, convertView, parent);
                if (convertView == null) {
                    // Inflated with the parent but not attached to it, so the parent's layout
                    // params apply.
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                // text1 gets the description and cnh gets the code as decimal text, so code 4
                // shows "4".
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdCategoriaAux = (TextView) convertView.findViewById(R.id.cnh);
                CategoriaCNH categoria = (CategoriaCNH) this.getItem(pos);
                // A null item leaves the row's previous texts in place, which on a reused view
                // means another item's values.
                if (categoria != null) {
                    text.setText(categoria.getDsCategoria());
                    cdCategoriaAux.setText(Integer.toString(categoria.getCdCategoria()));
                }
                view = convertView;
                break;
            }
            case 1: {
                super.getDropDownView(pos, convertView, parent);
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdModeloAux = (TextView) convertView.findViewById(R.id.cnh);
                // Mode 1 reads each item as ModeloRastreador; a different element type throws
                // ClassCastException here.
                ModeloRastreador modelo = (ModeloRastreador) this.getItem(pos);
                if (modelo != null) {
                    text.setText(modelo.getDsModeloRastreador());
                    cdModeloAux.setText(Integer.toString(modelo.getCdModeloRastreador()));
                }
                view = convertView;
                break;
            }
            case 2: {
                super.getDropDownView(pos, convertView, parent);
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdCombustivelAux = (TextView) convertView.findViewById(R.id.cnh);
                // Mode 2 reads TipoCombustivel items.
                TipoCombustivel combustivel = (TipoCombustivel) this.getItem(pos);
                if (combustivel != null) {
                    text.setText(combustivel.getDsTipoCombustivel());
                    cdCombustivelAux.setText(combustivel.getCdTipoCombustivel());
                }
                view = convertView;
                break;
            }
            case 3: {
                super.getDropDownView(pos, convertView, parent);
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdRastreadorAux = (TextView) convertView.findViewById(R.id.cnh);
                // Mode 3 reads TipoRastreadorVeiculo items.
                TipoRastreadorVeiculo rastreador = (TipoRastreadorVeiculo) this.getItem(pos);
                if (rastreador != null) {
                    text.setText(rastreador.getDsTipoRastreadorVeiculo());
                    cdRastreadorAux.setText(Integer.toString(rastreador.getCdTipoRastreadorVeiculo()));
                }
                view = convertView;
                break;
            }
            // Any mode other than 0 to 3 reads items as TipoVeiculo.
            default: {
                super.getDropDownView(pos, convertView, parent);
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdVeiculoAux = (TextView) convertView.findViewById(R.id.cnh);
                TipoVeiculo veiculo = (TipoVeiculo) this.getItem(pos);
                if (veiculo != null) {
                    text.setText(veiculo.getDsTipoVeiculo());
                    cdVeiculoAux.setText(Integer.toString(veiculo.getCdTipoVeiculo()));
                }
                view = convertView;
                break;
            }
        }
        return view;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        switch (this.mode) {
            case 0: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, parent, false);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdCategoriaAux = (TextView) convertView.findViewById(R.id.cnh);
                CategoriaCNH categoria = (CategoriaCNH) this.getItem(pos);
                // Same null handling as the drop-down: a null item leaves earlier texts untouched.
                if (categoria != null) {
                    text.setText(categoria.getDsCategoria());
                    cdCategoriaAux.setText(Integer.toString(categoria.getCdCategoria()));
                }
                view = convertView;
                break;
            }
            case 1: {
                // With a null parent the attach flag has no effect and the root's XML layout
                // params are not applied; any convertView is replaced.
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, null, true);
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdModeloAux = (TextView) convertView.findViewById(R.id.cnh);
                ModeloRastreador modelo = (ModeloRastreador) this.getItem(pos);
                if (modelo != null) {
                    text.setText(modelo.getDsModeloRastreador());
                    cdModeloAux.setText(Integer.toString(modelo.getCdModeloRastreador()));
                }
                view = convertView;
                break;
            }
            case 2: {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, null, true);
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdCombustivelAux = (TextView) convertView.findViewById(R.id.cnh);
                TipoCombustivel combustivel = (TipoCombustivel) this.getItem(pos);
                if (combustivel != null) {
                    text.setText(combustivel.getDsTipoCombustivel());
                    cdCombustivelAux.setText(combustivel.getCdTipoCombustivel());
                }
                view = convertView;
                break;
            }
            case 3: {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, null, true);
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdRastreadorAux = (TextView) convertView.findViewById(R.id.cnh);
                TipoRastreadorVeiculo rastreador = (TipoRastreadorVeiculo) this.getItem(pos);
                if (rastreador != null) {
                    text.setText(rastreador.getDsTipoRastreadorVeiculo());
                    cdRastreadorAux.setText(Integer.toString(rastreador.getCdTipoRastreadorVeiculo()));
                }
                view = convertView;
                break;
            }
            default: {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_code_spinner, null, true);
                TextView text = (TextView) convertView.findViewById(R.id.text1);
                TextView cdVeiculoAux = (TextView) convertView.findViewById(R.id.cnh);
                TipoVeiculo veiculo = (TipoVeiculo) this.getItem(pos);
                if (veiculo != null) {
                    text.setText(veiculo.getDsTipoVeiculo());
                    cdVeiculoAux.setText(Integer.toString(veiculo.getCdTipoVeiculo()));
                }
                view = convertView;
                break;
            }
        }
        return view;
    }
}
