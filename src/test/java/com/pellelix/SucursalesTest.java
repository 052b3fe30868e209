/*
 * Robolectric tests for the Sucursales branch list, started with the extras that VistaDetallada
 * passes and served by the local servers. One test lists company C100's branches in Bogotá and
 * dials the second branch's second phone. The other test uses company C999, which has no branches.
 */
package com.pellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The branches of company C100 in Bogotá, as the detail screen of L001 opens them. */
@RunWith(RobolectricTestRunner.class)
public class SucursalesTest {

	@Before
	public void servers() {
		StandInServers.start();
	}

	@Test
	public void listsTheBranchesAndDialsTheTappedOnesPhone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sucursales.class).putExtra("comp_id_banch", "C100")
				.putExtra("type_branch", "branch_with_filter").putExtra("city", "Bogotá").putExtra("id", "L001");
		Sucursales a = Robolectric.buildActivity(Sucursales.class, intent).setup().get();
		TextView titulo = a.findViewById(R.id.lblResultadosSucursales);
		// The test polls on the title, since its count prefix "2 " appears only after the branch
		// request returns.
		VistaDetalladaTest.esperar(() -> titulo.getText().toString().startsWith("2 "));
		assertEquals("2 sucursales de Pizzería Napoli", titulo.getText().toString());

		ListView lista = a.findViewById(R.id.lstResultadosbranches);
		// Row 1 is built straight from the adapter, so the check does not depend on the ListView
		// laying out its children.
		TextView fila = lista.getAdapter().getView(1, null, lista).findViewById(R.id.lblTitulo);
		assertEquals("Sede Usaquén", fila.getText().toString());
		lista.performItemClick(null, 1, 1);
		ListView telefonos = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
		assertEquals(2, telefonos.getCount());
		// The dial URI is the chosen number with the +03 prefix before it.
		telefonos.performItemClick(null, 1, 1);
		Intent marcar = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, marcar.getAction());
		assertEquals("tel:+036012102021", marcar.getDataString());
		BuscarTest.optOutSigueLaPreferencia(a);
	}

	@Test
	public void aCompanyWithoutBranchesEndsTheWaitWithAMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sucursales.class).putExtra("comp_id_banch", "C999")
				.putExtra("type_branch", "branch_with_filter").putExtra("city", "Bogotá").putExtra("id", "L999");
		Sucursales a = Robolectric.buildActivity(Sucursales.class, intent).setup().get();
		// The wait ends on the no-results toast. After it, dialog 0 is absent.
		VistaDetalladaTest.esperar(() -> a.getString(R.string.no_hay_resultados).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getDialogById(0));
	}
}
