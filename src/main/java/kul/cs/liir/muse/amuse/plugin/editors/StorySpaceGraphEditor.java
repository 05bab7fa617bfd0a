package kul.cs.liir.muse.amuse.plugin.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.zest.core.viewers.AbstractZoomableViewer;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.viewers.IZoomableWorkbenchPart;
import org.eclipse.zest.core.viewers.ZoomContributionViewItem;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutStyles;

/**
 * Read-only graph view of a story space: it never becomes dirty and reloads from file whenever it
 * is activated after the file changed.
 */
public class StorySpaceGraphEditor extends EditorPart implements IZoomableWorkbenchPart {
	public final static String ID = "kul.cs.liir.muse.amuse.plugin.editors.StorySpaceGraphEditor";

	private Story story;
	private FileEditorInput input;
	/**
	 * Modification stamp of the file as last drawn; compared in checkUpdate to decide whether to
	 * redraw.
	 */
	private long viewedModificationStamp;
	private GraphViewer viewer;
	private ActivationListener activationListener;
	private Map<String, Integer> storyIdToOrder;
	private Map<StoryNode, GraphNode> storyToGraphNodes;
	private Color invalidConnectionColor;

	@Override public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof FileEditorInput)) {
			// Only a workspace file input is accepted, because the stamp and the story are read
			// from input.getFile().
			throw new RuntimeException("Wrong input");
		}
		// System colors are owned by the display and must not be disposed by this editor.
		Device device = Display.getCurrent();
		invalidConnectionColor = device.getSystemColor(SWT.COLOR_RED);

		this.input = (FileEditorInput) input;
		// Records the stamp before the first draw so the first activation does not redraw again.
		this.viewedModificationStamp = this.input.getFile().getModificationStamp();
		this.activationListener = new ActivationListener();
		// setSite is overridden here to register the activation listener, so the listener must
		// already exist.
		this.setSite(site);
		this.setInput(input);
		this.updateTitle();
		try {
			story = BuildHelper.getStoryFromFile(this.input.getFile());
		} catch (CoreException ex) {
			throw new PartInitException("Error loading storySpace XML.", ex);
		}
	}

	private void updateTitle() {
		this.setPartName(input.getFile().getProject().getName() + "/" + input.getFile().getName());
	}

	private void updateContents() {
		// Reload story
		try {
			story = BuildHelper.getStoryFromFile(input.getFile());
		} catch (CoreException ex) {
			throw new RuntimeException("Error loading storySpace XML.", ex);
		}

		// Find all original story IDs and sort them to assign each one an order.
		// This is used for determining the Y-position of the nodes in this
		// editor.
		List<String> allStoryIds = new ArrayList<>();
		// Ids first get a placeholder so duplicates are skipped; after sorting each id maps to its
		// row, e.g. ids "b","a","c" give a=0, b=1, c=2.
		storyIdToOrder = new HashMap<>();
		for (StoryNode n : story.getNodes()) {
			// Nodes with an empty original story id get no row and are left unplaced below.
			if (!n.getOriginalStoryId().isEmpty() && !storyIdToOrder.containsKey(n.getOriginalStoryId())) {
				allStoryIds.add(n.getOriginalStoryId());
				storyIdToOrder.put(n.getOriginalStoryId(), -1);
			}
		}
		Collections.sort(allStoryIds);
		for (int i = 0; i < allStoryIds.size(); ++i) {
			storyIdToOrder.put(allStoryIds.get(i), i);
		}

		// Create a new control and set it. Then dispose the old one.
		Graph newGraph = new Graph(viewer.getGraphControl().getParent(), SWT.NONE);
		// The context menu and the mouse-wheel listener hooked in createPartControl move to the new
		// graph; the old one lets go of the menu, so that disposing it leaves the menu alive.
		newGraph.setMenu(viewer.getGraphControl().getMenu());
		viewer.getGraphControl().setMenu(null);
		for (Listener listener : viewer.getGraphControl().getListeners(SWT.MouseWheel)) {
			newGraph.addListener(SWT.MouseWheel, listener);
		}
		// The old graph is disposed after the new one is created under the same parent, so the
		// viewer is never left without a control.
		viewer.getGraphControl().dispose();
		viewer.setControl(newGraph);

		// Layout parameters
		int rowSpacing = 80;
		int columnSpacing = 140;
		int nodeWidth = 80;
		int nodeHeight = 20;

		// Add nodes
		storyToGraphNodes = new HashMap<>();
		for (StoryNode storyNode : story.getNodes()) {
			GraphNode graphNode = new GraphNode(newGraph, SWT.NONE, storyNode.getText());
			storyToGraphNodes.put(storyNode, graphNode);

			graphNode.setSize(nodeWidth, nodeHeight);
			graphNode.setData(storyNode);

			graphNode.setNodeStyle(4);

			// The center is only used when there is exactly one start node; with three story ids
			// and rowSpacing 80 it sits at y = 80*3/2 = 120.
			if (story.getStartNodes().size() == 1 && storyNode == story.getStartNodes().get(0).getNode()) {
				// Starting node is placed in the center
				graphNode.setLocation(0, rowSpacing * allStoryIds.size() / 2);
			} else {
				// Nodes whose story id has no row keep the default location.
				if (storyIdToOrder.get(storyNode.getOriginalStoryId()) == null) {
					// Nodes without a known original story are not positioned
					continue;
				}

				// Other nodes are placed in a column where their Y-position
				// reflects their original story
				graphNode.setLocation(columnSpacing * (storyNode.getOriginalStoryOrder() + 1),
						rowSpacing * storyIdToOrder.get(storyNode.getOriginalStoryId()));
			}
		}

		// Add connections
		for (StoryNode storyNode : story.getNodes()) {
			// Assumes every next node is one of story.getNodes(); otherwise the map lookup gives
			// null as an endpoint.
			for (StoryNode nextNode : storyNode.getNextNodes()) {
				// draw connection
				GraphConnection connection = new GraphConnection(newGraph, SWT.NONE, storyToGraphNodes.get(storyNode),
						storyToGraphNodes.get(nextNode));

				connection.setConnectionStyle(2);
			}
		}
		// listener for updating the links when a node is selected
		newGraph.addSelectionListener(new StorySpaceSelectionListener());
		// refresh graph
		viewer.refresh();
	}

	/**
	 * Check whether the input file has been modified since the last view update. If yes, update the view.
	 */
	private void checkUpdate() {
		// If modified, update
		if (input.getFile().getModificationStamp() != viewedModificationStamp) {
			// The stamp is updated before reloading, so a failed reload is not retried until the
			// file changes again.
			viewedModificationStamp = input.getFile().getModificationStamp();
			updateContents();
		}
	}

	@Override public void doSave(IProgressMonitor monitor) {
	}

	@Override public void doSaveAs() {
	}

	@Override public boolean isDirty() {
		return false;
	}

	@Override public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		viewer = new GraphViewer(parent, SWT.BORDER);
		// updateContents needs the viewer created first, since it replaces the viewer's graph
		// control.
		updateContents();
		fillToolBar();
		addMouseHandling();
		// --- hooking menu
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);
		ZoomContributionViewItem zoomContributionViewItem = new ZoomContributionViewItem(this);
		zoomContributionViewItem.fill(menu, 0);
	}

	/**
	 * Sets up any layout parameters
	 *
	 * @return an instance of LayoutAlgorithm.
	 */
	private LayoutAlgorithm setLayout() {
		StorySpaceLayoutAlgorithm layout = new StorySpaceLayoutAlgorithm(LayoutStyles.NONE);
		layout.setRandom(true);
		layout.setAttraction(0.05);
		layout.setRepulse(6);
		layout.setRepulseMaxRadius(80);
		layout.setMaxIterations(1000);
		return layout;
	}

	private void fillToolBar() {
		@SuppressWarnings("restriction")
		ZoomContributionViewItem toolbarZoomContributionViewItem = new ZoomContributionViewItem(this);
		IActionBars bars = this.getEditorSite().getActionBars();
		bars.getMenuManager().add(toolbarZoomContributionViewItem);
	}

	private void addMouseHandling() {
		viewer.getControl().addMouseWheelListener(new MouseWheelListener() {
			// Re-apply the layout once per scroll step
			@Override public void mouseScrolled(MouseEvent e) {
				// A scroll of e.count steps, positive or negative, applies the layout |e.count|
				// times.
				for (int i = 0; i < Math.abs(e.count); ++i) {
					viewer.applyLayout();
				}
			}
		});
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		// Removes the listener from the previous site's window before switching, so a part is
		// never listened to twice.
		if (getSite() != null) {
			site.getWorkbenchWindow().getPartService().removePartListener(activationListener);
		}
		super.setSite(site);
		if (getSite() != null) {
			getSite().getWorkbenchWindow().getPartService().addPartListener(activationListener);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Runs after super.dispose, relying on getSite still returning the site.
		getSite().getWorkbenchWindow().getPartService().removePartListener(activationListener);
	}

	public AbstractZoomableViewer getZoomableViewer() {
		return viewer;
	}

	public void setFocus() {
	}

	/**
	 * IPartListener implementation. Used to detect re-visits cross the editors.
	 *
	 */
	private class ActivationListener implements IPartListener {
		public void partActivated(IWorkbenchPart part) {
			// On activate, update contents if modified since last view update.
			if (part == StorySpaceGraphEditor.this) {
				checkUpdate();
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	}

	/**
	 * SelectionListener implementation. Used to update highlighting when a node is selected.
	 * 
	 */
	private class StorySpaceSelectionListener implements SelectionListener {
		/**
		 * Guards against re-entry; nothing shown sets it to true, so the early return only applies
		 * if something does.
		 */
		private boolean runningSelectionModification = false;

		@Override public void widgetSelected(SelectionEvent e) {
			// Already running an update
			if (runningSelectionModification) {
				return;
			}

			if (e.item instanceof GraphNode) {
				GraphNode graphNode = (GraphNode) e.item;

				// unhighlight unselected nodes
				for (Object nodeObject : viewer.getGraphControl().getNodes()) {
					GraphNode otherNode = (GraphNode) nodeObject;
					// Every other node is cleared, then only neighbours of the selected node are
					// highlighted again.
					if (otherNode != graphNode) {
						otherNode.unhighlight();
					}
				}

				// highlight edges
				for (Object connObject : viewer.getGraphControl().getConnections()) {
					GraphConnection conn = (GraphConnection) connObject;
					// highlight connections of the selected node and the node on the other end;
					// the selected node can be the target or the source
					if (conn.getSource() == graphNode) {
						conn.getDestination().highlight();
						conn.highlight();
					} else if (conn.getDestination() == graphNode) {
						conn.getSource().highlight();
						conn.highlight();
					} else {
						conn.unhighlight();
					}
				}
			}
		}

		@Override public void widgetDefaultSelected(SelectionEvent e) {
		}

	}

}
